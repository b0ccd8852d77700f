/*
 * Drives the appointment wizard in Robolectric against the backend, from the day page through
 * reservation, booking, the calendar intent and cancellation on leaving. Every test first calls
 * openDayPage, which fills the shared fields controller, booking, pager, days and freeDay. The
 * helpers reserve and then book build on that state, in that order. Loaded results are read from
 * the static Session fields, and every wait goes through Backend.waitFor because requests finish
 * asynchronously. Views are located by walking the view tree with find, so the helpers depend on
 * child order and on the texts shown.
 */
package de.obnebex;

import static android.os.Looper.getMainLooper;
import static java.util.Calendar.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.timessquare.CalendarCellView;
import de.obnebex.activities.BookingAppointmentActivity;
import de.obnebex.fragment.booking.DayCandidatesFragment;
import de.obnebex.fragment.booking.ReserveAppointmentFragment;
import de.obnebex.json.Store;
import de.obnebex.main.R;
import de.obnebex.requests.MyAppointmentsAsyncRequest;
import de.obnebex.session.Session;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Booking from the day page on: days, times, reservation, booking, calendar, cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BookingReservationTest {
    /**
     * Kept so that awayUntil and the tests can pause, stop, restart, recreate or finish the same
     * activity instance that the other fields point into.
     */
    private ActivityController<BookingAppointmentActivity> controller;
    private BookingAppointmentActivity booking;
    private ViewPager pager;
    private DayCandidatesFragment days;
    /** The store's next open day (Monday to Saturday). */
    private final Calendar freeDay = Calendar.getInstance();

    /** On Anna's day page (Salon Mitte, Damenhaarschnitt: 45 min), every day asked. */
    private void openDayPage(boolean forbidFreeText) {
        Backend.startLoggedIn();
        // The first loaded store becomes a Gson tree so that forbidFreetextMessage can be set per
        // test. The tree is turned back into a new Store at the selection below, so the object in
        // Session.stores is left unchanged.
        JsonObject store = new Gson().toJsonTree(Session.stores.getStores().get(0)).getAsJsonObject();
        store.addProperty("forbidFreetextMessage", forbidFreeText);
        controller = Robolectric.buildActivity(BookingAppointmentActivity.class).setup();
        booking = controller.get();
        pager = (ViewPager) booking.findViewById(R.id.bookingPager);
        booking.onStoreChooserSelected(new Gson().fromJson(store, Store.class));
        // After each step, waits until the most recently shown dialog is no longer showing, so the
        // next step acts on loaded data.
        loaded();
        booking.onServicesSelected(new ArrayList<>(Arrays.asList(1)));
        loaded();
        // Page 2 is where the servicer is chosen; once a servicer is picked, the day page becomes
        // page 3.
        pager.setCurrentItem(2);
        loaded();
        booking.onServicerSelected(1);
        booking.onServicerSelected(1); // a double tap: picked again while the first pick's days load
        days = (DayCandidatesFragment) page(3);
        // The wait ends once the fragment's latest updated day is the day before getMaxCal, the
        // last day it asks for. Only DAY_OF_YEAR is compared, so the year plays no part.
        Calendar last = days.getMaxCal();
        last.add(DATE, -1);
        Backend.waitFor(() -> days.currentUpdated != null && days.currentUpdated.get(DAY_OF_YEAR) == last.get(DAY_OF_YEAR));
        // freeDay starts as now and always moves at least one day, stepping over a Sunday. On a
        // Saturday it goes to Sunday and then on to Monday; on a Tuesday it stops at Wednesday.
        do {
            freeDay.add(DATE, 1);
        } while (freeDay.get(DAY_OF_WEEK) == SUNDAY);
    }

    private static void loaded() {
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Asks the adapter for the fragment at a pager position; the tests reach the reservation page
     * as 0 and the day page as 3.
     */
    private Fragment page(int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /**
     * The list child index is the number of months between now and the day: now in November and
     * the day in the following January gives 12 * 1 + 0 - 10 = 2. The list only has children for
     * laid-out rows, so this relies on the first month being at the top and on the tall h1000dp
     * screen from the class's Config. Cells of neighbouring months in the same grid repeat day
     * numbers, so isCurrentMonth excludes them.
     */
    private CalendarCellView cell(Calendar day) {
        Calendar now = Calendar.getInstance();
        View month = days.getCalendarPickerView().getChildAt(
                12 * (day.get(YEAR) - now.get(YEAR)) + day.get(MONTH) - now.get(MONTH));
        return (CalendarCellView) find(month, v -> v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()
                && ((CalendarCellView) v).getDayOfMonthTextView().getText().toString().equals("" + day.get(DAY_OF_MONTH)));
    }

    /**
     * Depth-first, parent before children, returning the first view the predicate accepts, or
     * null. For a plain View the instanceof check ends the loop before any cast.
     */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The container the day page fills with the chosen day's time radio buttons; its text is empty
     * when no times are shown.
     */
    private View times() {
        return days.getView().findViewById(R.id.timeCandidatePlaceholder);
    }

    /** The user leaves the wizard until the condition holds, then comes back. */
    private void awayUntil(BooleanSupplier arrived) {
        // Pause, state saving and stop, in this order, follow a user switching away, so results
        // that arrive meanwhile reach a stopped activity. Restart and resume then bring it back to
        // the front.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Backend.waitFor(arrived);
        controller.restart().resume();
    }

    /** Taps the free day, then 12:30, leaving while each loads; returns the filled reservation page. */
    private View reserve() {
        cell(freeDay).performClick();
        // The day's times load while the user is away; Session.times being set marks their
        // arrival.
        awayUntil(() -> Session.times != null);
        Predicate<View> half = v -> v instanceof RadioButton && ((RadioButton) v).getText().toString().equals("12:30");
        // Waits until the times list holds the 12:30 button, then looks it up again to tap it.
        Backend.waitFor(() -> find(times(), half) != null);
        find(times(), half).performClick();
        // The reservation is requested while the user is away; Session.appointment being set marks
        // its answer.
        awayUntil(() -> Session.appointment != null);
        // The reservation page then takes pager position 0. It counts as filled once its time
        // field has text.
        Backend.waitFor(() -> page(0) instanceof ReserveAppointmentFragment
                && ((TextView) page(0).getView().findViewById(R.id.myAppointTime)).length() > 0);
        return page(0).getView();
    }

    /** Books; returns what the stand-in logged meanwhile. */
    private static String book(View page) throws Exception {
        // The backend prints each booking's free text and fields to System.out in the same JVM.
        // That output is captured into a UTF-8 buffer, with autoflush on, while the button's
        // request runs.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            page.findViewById(R.id.buttonReserveAppointment).performClick();
            // The final message view appears only after the booking answer, so by then the buffer
            // holds the backend's line.
            Backend.waitFor(() -> page.findViewById(R.id.finalBookAppointmentMessage) != null);
        } finally {
            // Restored in finally so that a failed wait doesn't leave later output going into the
            // buffer.
            System.setOut(out);
        }
        return log.toString("UTF-8");
    }

    /**
     * Reads a backend call's answer body over HTTP, outside the app's request classes, using the
     * base URL from the app's resources, and decodes it as UTF-8.
     */
    private static String standIn(String call) throws Exception {
        String baseURL = RuntimeEnvironment.getApplication().getString(R.string.baseURL);
        try (InputStream in = new URL(baseURL + "/office/mobileApi/" + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Uses dd.MM.yyyy, the form in which the backend parses its date parameters and in which the
     * birth date input is logged.
     */
    private static String day(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy").format(date);
    }

    @Test
    public void dayPageHighlightsTheFreeDaysAndShowsTheTimesOfOne() {
        openDayPage(false);
        Calendar day = Calendar.getInstance();
        // Checks every day from tomorrow up to, but not including, getMaxCal. Sundays must lack
        // the highlighted drawable state and all other days must have it; the date serves as the
        // failure message.
        for (day.add(DATE, 1); day.before(days.getMaxCal()); day.add(DATE, 1)) {
            boolean highlighted = Arrays.stream(cell(day).getDrawableState())
                    .anyMatch(state -> state == com.squareup.timessquare.R.attr.tsquare_state_highlighted);
            assertEquals(day.getTime().toString(), day.get(DAY_OF_WEEK) != SUNDAY, highlighted);
        }
        cell(freeDay).performClick();
        Backend.waitFor(() -> Backend.screenText(times()).length() > 0);
        // The expected text is the loaded times in order, each followed by a newline, which is the
        // shape screenText must return.
        String expected = Session.times.getTimes().getTimeCandidateList().stream().map(hour -> hour.getStartDate() + "\n")
                .collect(Collectors.joining());
        // Guards against an empty or shifted list: the first times start at 09:00 and go up in
        // 15-minute steps.
        assertTrue(expected.startsWith("09:00\n09:15\n09:30\n"));
        assertEquals(expected, Backend.screenText(times()));

        // a tap on an unavailable day (a Sunday) clears the times; going back to the servicers drops the day page
        Calendar sunday = (Calendar) freeDay.clone();
        while (sunday.get(DAY_OF_WEEK) != SUNDAY) {
            sunday.add(DATE, 1);
        }
        cell(sunday).performClick();
        assertEquals("", Backend.screenText(times()));
        // Going back to page 2 must shrink the adapter to three pages and remove the day fragment
        // from the fragment manager.
        pager.setCurrentItem(2);
        Backend.waitFor(() -> pager.getAdapter().getCount() == 3 && !booking.getSupportFragmentManager().getFragments().contains(days));
    }

    @Test
    public void aTimeReservesThenBookingSendsTheInputsAndFillsTheCalendar() throws Exception {
        openDayPage(false);
        View page = reserve();
        String shown = Backend.screenText(page);
        // The page must show the date as dd.MM., the German weekday name, the time, the length,
        // the price with a decimal comma and the currency sign. It must also show the servicer's
        // name, a line ending in sec, the input labels and the free-text label.
        for (String text : new String[] {new SimpleDateFormat("dd.MM.").format(freeDay.getTime()),
                new SimpleDateFormat("EEEE", Locale.GERMAN).format(freeDay.getTime()), "12:30", "45 min", "39,00", "€",
                "Anna", " sec\n", "Telefonnummer", "Geburtsdatum", "Haarlänge", "Erinnerung per SMS",
                "Ihre Nachricht an uns"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // The page must not show a field labelled Interne Notiz.
        assertFalse(shown.contains("Interne Notiz"));
        // Inputs are addressed by child index: 1 is the phone text, 3 the birth date (see the date
        // picker test), 5 the hair length spinner and 7 the SMS reminder box, which a click
        // checks.
        ViewGroup inputs = (ViewGroup) page.findViewById(R.id.freeInputContainer);
        ((EditText) inputs.getChildAt(1)).setText("030 123456");
        ((Spinner) inputs.getChildAt(5)).setSelection(1);
        inputs.getChildAt(7).performClick();
        ((EditText) page.findViewById(R.id.yourMessageEditText)).setText("Bitte pünktlich & gründlich");
        String log = book(page);
        // The logged field map keeps the order of the request parameters. The birth date was left
        // untouched, so it carries today's date, and spinner position 1 is Mittel.
        assertTrue(log, log.contains("Bitte pünktlich & gründlich")
                && log.contains("{telefon=030 123456, geburtsdatum=" + day(new Date()) + ", haarlaenge=Mittel, smsErinnerung=true}"));
        assertTrue(Backend.screenText(page).contains(Session.finalBookAppointmentMessage));

        // the calendar entry starts at 12:30 (not 00:30) and lasts the 45 min
        page.findViewById(R.id.buttonPutToCalendar).performClick();
        Intent calendar = shadowOf(booking).getNextStartedActivity();
        // The insert must start at 12:30 on freeDay in local time and end 45 * 60000 = 2,700,000
        // ms later.
        long start = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(day(freeDay.getTime()) + " 12:30").getTime();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(start, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(start + 45 * 60000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // leaving after the booking cancels nothing: the wizard stays and the booking is kept
        controller.pause().stop();
        // Asked directly, with an empty callback, while the activity is stopped. The wizard must
        // not finish, and the booked 12:30 must be the first appointment listed.
        new MyAppointmentsAsyncRequest(booking, task -> { }).execute();
        Backend.waitFor(() -> Session.myAppointments != null);
        assertFalse(booking.isFinishing());
        assertEquals("12:30", Session.myAppointments.getAppointments().get(0).getTime());
    }

    @Test
    public void leavingBeforeBookingCancelsTheReservationAndCloses() throws Exception {
        openDayPage(false);
        reserve();
        // These are the free times the backend reports for the reserved day. A held 12:30 must be
        // absent, and must be present again once the reservation is cancelled.
        String timesAtStandIn = "newAppointment/timeCandidates?servicerId=1&serviceIds=1&date=" + day(freeDay.getTime());
        assertFalse(standIn(timesAtStandIn).contains("12:30"));
        // the page's view made again 10 min on: its timer, not the first one, runs out
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Detaching and then attaching destroys and recreates the page's view, so a second timer
        // starts 10 minutes after the first.
        booking.getSupportFragmentManager().beginTransaction().detach(page(0)).commitNow();
        booking.getSupportFragmentManager().beginTransaction().attach(page(0)).commitNow();
        List<Runnable> started = new ArrayList<>();
        // For the next 6 minutes every started AsyncTask is collected instead of run, so any
        // request a timer starts is counted; none may start.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        // The default executor is put back before asserting, so a failing check doesn't leave
        // later requests unrun.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        assertEquals(0, started.size());
        // The recreated page view must still have its four input values.
        assertEquals(4, ((ReserveAppointmentFragment) page(0)).getAdditionalInputValues().size());
        // Leaving while the appointment is only reserved must finish the activity and free the
        // slot at the backend.
        controller.pause().stop();
        Backend.waitFor(booking::isFinishing);
        assertTrue(standIn(timesAtStandIn).contains("12:30"));
    }

    @Test
    public void turnedWithTheDatePickerOpenItShowsTheInputsDateAgain() {
        openDayPage(false);
        ((ViewGroup) reserve().findViewById(R.id.freeInputContainer)).getChildAt(3).performClick();
        controller.recreate();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Calendar.getInstance().get(DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
    }

    @Test
    public void reservationInputsForbiddenFreeTextSelectionAndUncheckedBox() throws Exception {
        openDayPage(true);
        View page = reserve();
        assertEquals(View.GONE, page.findViewById(R.id.yourMessageLabel).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.yourMessageEditText).getVisibility());
        // The spinner's options in order; the first is what gets sent when nothing is chosen.
        Spinner selection = (Spinner) ((ViewGroup) page.findViewById(R.id.freeInputContainer)).getChildAt(5);
        assertEquals("Kurz Mittel Lang", IntStream.range(0, selection.getCount())
                .mapToObj(i -> selection.getItemAtPosition(i).toString()).collect(Collectors.joining(" ")));
        String log = book(page);
        // With nothing entered, the booking sends an empty phone, today's birth date, the first
        // option Kurz and an unchecked box as false.
        assertTrue(log, log.contains("{telefon=, geburtsdatum=" + day(new Date()) + ", haarlaenge=Kurz, smsErinnerung=false}"));
    }
}
