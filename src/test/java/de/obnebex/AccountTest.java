/*
 * Robolectric tests of the account flows against the server that Backend.start runs: a failed and
 * then successful login from settings, registration with its confirmation link, and listing a
 * booked appointment. Each test drives real activities and then waits with Backend.waitFor for the
 * Session field that the matching request class sets, because requests answer on background
 * threads. Session fields are nulled before an action, so a non-null value marks that action's
 * answer rather than an earlier one.
 */
package de.obnebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import de.obnebex.activities.BookingAppointmentActivity;
import de.obnebex.activities.MainActivity;
import de.obnebex.activities.SettingsActivity;
import de.obnebex.main.R;
import de.obnebex.requests.FinalBookAppointmentAsyncRequest;
import de.obnebex.requests.ReserveAppointmentAsyncRequest;
import de.obnebex.session.Session;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.AbstractMap.SimpleEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static boolean menuShows(MainActivity activity, int itemId) {
        // Idles the main looper first so the menu reflects the latest login state before
        // visibility is read.
        shadowOf(getMainLooper()).idle();
        Toolbar actionBar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return actionBar.getMenu().findItem(itemId).isVisible();
    }

    /** Taps the log-in preference and waits for the request's answer; returns the shown result. */
    private static String logIn(SettingsActivity settings) {
        // Cleared so the wait below sees only this tap's answer.
        Session.loginRequest = null;
        Preference login = settings.findPreference("login_key");
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Compared by identity to find the row holding the login preference; the click then
            // goes through the list like a user tap.
            if (list.getItemAtPosition(i) == login) {
                shadowOf(list).performItemClick(i);
            }
        }
        Backend.waitFor(() -> Session.loginRequest != null);
        // The settings screen reports the outcome in the preference's summary, which is returned
        // for comparison.
        return String.valueOf(login.getSummary());
    }

    private static String dialogTitle() {
        // Reads the title of the most recently shown dialog.
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void settingsLogInWithAWrongPasswordStaysLoggedOutThenLogsIn() {
        Backend.start();
        // A wrong password, so the start chain's automatic login fails with result 0.
        Backend.storeCredentials(Backend.EMAIL, "falsch");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // MainActivity logs in and loads news on start; both must arrive before the menu state is
        // checked.
        Backend.waitFor(() -> Session.loginRequest != null && Session.news != null);
        assertEquals(0, Session.loginRequest.getResult());
        assertTrue(menuShows(main, R.id.action_logIn));
        assertFalse(menuShows(main, R.id.actionBookAppointment));

        shadowOf(main).clickMenuItem(R.id.action_logIn);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Pausing and stopping the main activity mirrors leaving it for the settings screen, so it
        // can later be restarted and resumed.
        mainController.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertEquals("E-Mail oder Passwort falsch", logIn(settings));
        assertFalse(MainActivity.isUserLoggedIn());

        ((EditTextPreference) settings.findPreference("login_password_key")).setText(Backend.PASSWORD);
        assertEquals("Angemeldet", logIn(settings));
        assertEquals(1, Session.loginRequest.getResult());

        settings.finish();
        // Restart and resume let MainActivity refresh its menu for the new login state.
        mainController.restart().resume();
        assertTrue(menuShows(main, R.id.actionBookAppointment));
        assertFalse(menuShows(main, R.id.action_logIn));

        // The settings log-in loaded the start dialogs: booking offers every store, then its questions
        Backend.waitFor(() -> Session.startDialogs != null);
        shadowOf(main).clickMenuItem(R.id.actionBookAppointment);
        BookingAppointmentActivity wizard = Robolectric.buildActivity(BookingAppointmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView stores = BookingChoicesTest.view(wizard, R.id.storeChooserListView);
        Backend.waitFor(() -> Backend.screenText(stores).equals("Salon Mitte\nSalon Altstadt\n"));
        ExpandableListView services = BookingChoicesTest.pickStore(wizard, "Salon Altstadt");
        Backend.waitFor(() -> Backend.screenText(services).contains("Welche Leistung wünschen Sie?"));
    }

    @Test
    public void registrationIsConfirmedByTheLinkAndAnUnconfirmedLogInAsksForIt() throws Exception {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> Session.loginRequest != null && Session.news != null);
        // Drawer item 2 shows the registration form.
        main.onNavigationDrawerItemSelected(2);
        shadowOf(getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.registerFirstName)).setText("Nina");
        ((EditText) main.findViewById(R.id.registerLastName)).setText("Neu");
        ((EditText) main.findViewById(R.id.registerEmail)).setText("nina@example.org");
        ((EditText) main.findViewById(R.id.registerPassword)).setText("sicher");
        main.findViewById(R.id.registerButton).performClick();
        // The registration answer is shown in the container; endsWith ignores the text above the
        // message.
        Backend.waitFor(() -> Session.registrationResponse != null);
        String shown = Backend.screenText(main.findViewById(R.id.container));
        assertTrue(shown, shown.endsWith("Vielen Dank für Ihre Registrierung! Bitte bestätigen Sie Ihre "
                + "E-Mail-Adresse über den Link, den wir Ihnen geschickt haben.\n"));

        // The same e-mail a second time is refused with the stand-in's message
        Session.registrationResponse = null;
        // The form still holds the same values, so this is a second registration of the same
        // address.
        main.findViewById(R.id.registerButton).performClick();
        Backend.waitFor(() -> Session.registrationResponse != null);
        shown = Backend.screenText(main.findViewById(R.id.container));
        assertTrue(shown, shown.endsWith("Diese E-Mail-Adresse ist bereits registriert.\n"));

        // The start chain with the unconfirmed customer's credentials asks to confirm the e-mail
        Session.loginRequest = null;
        Backend.storeCredentials("nina@example.org", "sicher");
        // A new MainActivity runs the start chain with these credentials; result 2 marks an
        // unconfirmed account and opens the confirmation dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> Session.loginRequest != null);
        assertEquals(2, Session.loginRequest.getResult());
        assertEquals("Emailadresse bestätigen", dialogTitle());
        assertFalse(MainActivity.isUserLoggedIn());

        // The link of the stand-in's mail, opened by a browser, leads back into the app
        HttpURLConnection browser = (HttpURLConnection) new URL(BackendStandIn.lastConfirmationLink()).openConnection();
        // Redirects are not followed, so the 302 Location can be turned into an app link rather
        // than loaded over HTTP.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes the browsable link to MainActivity, as a browser would.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Session.loginRequest = null;
        // Started with the link, MainActivity shows the confirmation title and then logs in, now
        // with result 1.
        MainActivity confirmed = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(confirmed.getString(R.string.confirmRegistrationTitle), dialogTitle());
        Backend.waitFor(() -> Session.loginRequest != null);
        assertEquals(1, Session.loginRequest.getResult());
    }

    @Test
    public void myAppointmentsShowTheBookedAppointment() {
        MainActivity main = Backend.startLoggedIn();
        // next(MONDAY) always lies 1 to 7 days ahead, so even on a Monday the following week's
        // Monday is used.
        String monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        // Reserves and then final-books directly with no-op listeners; the final booking needs the
        // id from Session.appointment, so it waits for the reservation first.
        new ReserveAppointmentAsyncRequest(main, c -> { }).execute(new SimpleEntry<>("servicerId", "1"),
                new SimpleEntry<>("serviceIds", "1"), new SimpleEntry<>("forDay", monday + "T10:00"));
        Backend.waitFor(() -> Session.appointment != null);
        new FinalBookAppointmentAsyncRequest(main, c -> { }).execute(
                new SimpleEntry<>("id", String.valueOf(Session.appointment.getAppointment().getId())), new SimpleEntry<>("freeText", ""));
        Backend.waitFor(() -> Session.finalBookAppointmentMessage != null);

        // Drawer item 3 loads the customer's appointments; the looper is idled again so the list
        // renders the parsed answer.
        main.onNavigationDrawerItemSelected(3);
        Backend.waitFor(() -> Session.myAppointments != null);
        shadowOf(getMainLooper()).idle();
        // Each appointment shows as a date-and-time line followed by store, service and servicer.
        assertEquals(monday + ", 10:00 Uhr\nSalon Mitte: Damenhaarschnitt bei Anna\n",
                Backend.screenText(main.findViewById(R.id.myAppointmentsListView)));
    }
}
