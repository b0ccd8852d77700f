/*
 * Robolectric tests of the booking wizard's first pages: choosing a store, answering the service
 * questions, the servicer page and session expiry. Each test logs in through
 * Backend.startLoggedIn, opens BookingAppointmentActivity and reaches views through view and
 * pickStore. These helpers wait because pages and lists fill only after requests answer. The
 * static wizard controller keeps the current activity's lifecycle reachable for tests that pause,
 * stop or destroy it.
 */
package de.obnebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import de.obnebex.activities.BookingAppointmentActivity;
import de.obnebex.activities.MainActivity;
import de.obnebex.json.LoginRequest;
import de.obnebex.json.Store;
import de.obnebex.main.R;
import de.obnebex.session.Session;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookingChoicesTest {

    /**
     * Set by openWizard; static so tests can drive the lifecycle of the wizard opened last.
     */
    private static ActivityController<BookingAppointmentActivity> wizard;

    private static BookingAppointmentActivity openWizard() {
        Backend.startLoggedIn();
        wizard = Robolectric.buildActivity(BookingAppointmentActivity.class).setup();
        return wizard.get();
    }

    static <T extends View> T view(Activity activity, int id) {
        // The view may appear only after the looper has run, so it is polled for.
        Backend.waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /** Picks the store on the chooser page and waits for its first question. */
    static ExpandableListView pickStore(BookingAppointmentActivity activity, String name) {
        ListView stores = view(activity, R.id.storeChooserListView);
        for (int i = 0; i < stores.getCount(); i++) {
            // Rows are matched by store name; performItemClick passes the row index as both
            // position and id.
            if (((Store) stores.getItemAtPosition(i)).getName().equals(name)) {
                stores.performItemClick(null, i, i);
            }
        }
        ExpandableListView services = view(activity, R.id.servicesListView);
        // The first question shows as the single group once the store's dialogs are loaded.
        Backend.waitFor(() -> services.getExpandableListAdapter().getGroupCount() == 1);
        return services;
    }

    private static void tap(ExpandableListView services, int group, int child) {
        services.expandGroup(group);
        // Maps the group and child to the list's flat position, counting headers and expanded
        // children, which performItemClick needs.
        services.performItemClick(null, services.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void menuOpensTheWizard() {
        MainActivity main = Backend.startLoggedIn();
        shadowOf(main).clickMenuItem(R.id.actionBookAppointment);
        // Only the started intent is checked; the wizard itself is not created here.
        assertEquals(BookingAppointmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void severalStoresAreChosenFirstThenTheirQuestionsShow() {
        BookingAppointmentActivity activity = openWizard();
        ViewPager pager = activity.findViewById(R.id.bookingPager);
        ListView stores = view(activity, R.id.storeChooserListView);
        Backend.waitFor(() -> Backend.screenText(stores).equals("Salon Mitte\nSalon Altstadt\n"));
        // Before a store is picked the pager holds only the chooser page; picking one moves to
        // page 1.
        assertEquals(1, pager.getAdapter().getCount());
        ExpandableListView services = pickStore(activity, "Salon Altstadt");
        assertEquals(1, pager.getCurrentItem());
        Backend.waitFor(() -> Backend.screenText(services).contains("Welche Leistung wünschen Sie?"));
    }

    @Test
    public void oneStoreOpensItsQuestionsWithoutChooser() {
        Backend.startLoggedIn();
        // Removing the second start element leaves one store, so the wizard skips the chooser and
        // opens its questions directly.
        Session.startDialogs.getStartDialogs().getStartElementObjects().remove(1);
        BookingAppointmentActivity activity = Robolectric.buildActivity(BookingAppointmentActivity.class).setup().get();
        ExpandableListView services = view(activity, R.id.servicesListView);
        Backend.waitFor(() -> Backend.screenText(services).contains("Was dürfen wir für Sie tun?"));
        assertNull(activity.findViewById(R.id.storeChooserListView));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.bookingPager)).getAdapter().getCount());
    }

    @Test
    public void elementsOpenTheirNextQuestionOrSelectTheirService() {
        BookingAppointmentActivity activity = openWizard();
        ExpandableListView services = pickStore(activity, "Salon Mitte");
        // Pausing and resuming with no reservation made must keep the chosen store and its
        // questions.
        wizard.pause().stop().restart().resume(); // away and back without a reservation: the choice goes on
        ListView selected = activity.findViewById(R.id.selectedServices);
        ViewPager pager = activity.findViewById(R.id.bookingPager);
        tap(services, 0, 0); // "Haarschnitt": only a next question
        // An element with a follow-up question adds a group but selects no service, and the pager
        // stays at two pages.
        assertEquals(2, services.getExpandableListAdapter().getGroupCount());
        assertEquals(0, selected.getCount());
        assertEquals(2, pager.getAdapter().getCount());
        tap(services, 1, 0); // "Für eine Dame": a service, no next question
        assertEquals(2, services.getExpandableListAdapter().getGroupCount());
        Backend.waitFor(() -> Backend.screenText(selected).contains("Damenhaarschnitt"));
        // Selecting a service adds a third pager page for the servicer.
        assertEquals(3, pager.getAdapter().getCount());
        tap(services, 0, 1); // "Färben" in the first question drops the question below it
        // Changing the answer to the first question removes the group below it, yet both selected
        // services stay listed.
        assertEquals(1, services.getExpandableListAdapter().getGroupCount());
        assertEquals(2, selected.getCount());
        Backend.waitFor(() -> Session.servicers != null);
    }

    @Test
    public void servicerPageListsTheServicersOfferingTheChoice() {
        BookingAppointmentActivity activity = openWizard();
        ExpandableListView services = pickStore(activity, "Salon Mitte");
        tap(services, 0, 0);
        tap(services, 1, 0); // Damenhaarschnitt: Anna offers it, Ben does not
        ListView servicers = view(activity, R.id.servicerCandidatesListView);
        Backend.waitFor(() -> servicers.getCount() == 1 && Backend.screenText(servicers).contains("Anna"));
        Backend.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso hands pictures over in timed batches
            return ((ImageView) servicers.getChildAt(0).findViewById(R.id.servicerCandidatePic)).getDrawable() != null;
        });
        ViewPager pager = activity.findViewById(R.id.bookingPager);
        pager.setCurrentItem(2);
        // Moving to page 2 triggers a check of the selection, whose answer lands in
        // calcServicersResponse.
        Backend.waitFor(() -> Session.calcServicersResponse != null);
        assertFalse(Session.calcServicersResponse.isInvalidSelection());
        // Choosing the servicer advances the pager to page 3.
        servicers.performItemClick(null, 0, 0);
        assertEquals(3, pager.getCurrentItem());
        wizard.pause().stop().destroy(); // ends the day candidates' request chain
    }

    @Test
    public void choiceNoServicerOffersTogetherSendsBackToServices() {
        BookingAppointmentActivity activity = openWizard();
        ExpandableListView services = pickStore(activity, "Salon Mitte");
        tap(services, 0, 1);
        tap(services, 0, 2); // Färben (only Anna) and Bartpflege (only Ben)
        ViewPager pager = activity.findViewById(R.id.bookingPager);
        // An empty servicer list marks that no single servicer offers both services.
        Backend.waitFor(() -> Session.servicers != null && Session.servicers.getServicers().isEmpty());
        pager.setCurrentItem(2);
        Backend.waitFor(() -> Session.calcServicersResponse != null);
        // The pager is sent back to the services page, and the server's message, naming the store,
        // is shown in an alert.
        assertEquals(1, pager.getCurrentItem());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals(Session.calcServicersResponse.getMessage(), message);
        assertTrue(message.contains("Salon Mitte"));
    }

    @Test
    public void expiredSessionLogsInAgainAndReloadsTheQuestions() {
        BookingAppointmentActivity activity = openWizard();
        LoginRequest firstLogin = Session.loginRequest;
        // A last request time of 0 makes the session count as expired, so picking a store triggers
        // a relogin before the questions load.
        Session.lastRequestTimeMillis = 0;
        ExpandableListView services = pickStore(activity, "Salon Mitte");
        // A new LoginRequest object proves a second login happened, and result 1 shows it
        // succeeded.
        assertNotSame(firstLogin, Session.loginRequest);
        assertEquals(1, Session.loginRequest.getResult());
        Backend.waitFor(() -> Backend.screenText(services).contains("Was dürfen wir für Sie tun?"));
    }
}
