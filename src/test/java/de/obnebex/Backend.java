/*
 * Test helper shared by AccountTest and BookingChoicesTest. start runs BackendStandIn on the port
 * of the baseURL resource and clears every Session field, and storeCredentials seeds the
 * preferences that LoginDirectAsyncRequest reads. waitFor pumps the main looper until a condition
 * holds, and screenText flattens a view tree into visible text. Tests call start or startLoggedIn
 * first, then drive activities and poll the Session fields that request classes set just before
 * notifying listeners.
 */
package de.obnebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import de.obnebex.activities.MainActivity;
import de.obnebex.main.R;
import de.obnebex.session.AppointmentData;
import de.obnebex.session.Session;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import standin.BackendStandIn;

/** Test helper: the backend stand-in, fresh for each test, and waiting for the app's requests. */
public final class Backend {
    public static final String EMAIL = "kunde@example.org";
    public static final String PASSWORD = "geheim";

    private Backend() {
    }

    /** (Re)starts the stand-in on the base URL's port with its data file's state; clears the app's session. */
    public static void start() {
        // Runs first, so leftover background tasks have finished and their pending results are
        // dropped before the server restarts and the session is reset.
        dropEarlierRequests();
        BackendStandIn.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.baseURL)).getPort());
        Session.loginRequest = null;
        Session.registrationResponse = null;
        Session.servicers = null;
        Session.times = null;
        Session.days = null;
        Session.news = null;
        Session.startDialogs = null;
        Session.stores = null;
        Session.calcServicersResponse = null;
        Session.myAppointments = null;
        Session.appointment = null;
        Session.finalBookAppointmentMessage = null;
        Session.additionalCustomerFields = null;
        // lastRequestTimeMillis is set to now; expiredSessionLogsInAgainAndReloadsTheQuestions
        // sets it to 0 to make the session count as expired.
        Session.maxInactiveInterval = 0;
        Session.lastRequestTimeMillis = System.currentTimeMillis();
        Session.pics = new HashMap<>();
        AppointmentData.appointmentWasBooked = false;
    }

    /**
     * Lets the requests that an earlier test's screens started end, and drops their answers:
     * those screens are gone.
     */
    private static void dropEarlierRequests() {
        try {
            CountDownLatch done = new CountDownLatch(1);
            // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs
            // only after every task queued before it has ended; the wait gives up after 20 s
            // without failing.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Drops the onPostExecute messages those tasks posted, so old screens never receive them.
        ShadowPausedLooper.resetLoopers();
    }

    public static void storeCredentials(String email, String password) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("login_username_key", email).putString("login_password_key", password).commit();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper lets onPostExecute callbacks run; the sleep then gives
            // background threads time before the next check.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached in 20 s");
    }

    /** MainActivity started with the stand-in's customer, once logged in with stores, news and questions loaded. */
    public static MainActivity startLoggedIn() {
        start();
        storeCredentials(EMAIL, PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.isUserLoggedIn() && Session.startDialogs != null
                && Session.stores != null && Session.news != null);
        return activity;
    }

    /** The texts of the shown text views below the view, a line each, as a person reads them. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        // Empty and hidden text views are skipped and each shown one adds a line, e.g. two store
        // rows give "Salon Mitte\nSalon Altstadt\n".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
