/*
 * Runs the start chain with a stored log-in and waits for the news screen. The backend answers
 * login with 1 only when the password matches and the customer is confirmed, with 0 for a wrong
 * password and 2 for an unconfirmed customer. A positive interval shows the init answer was read.
 */
package de.obnebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import de.obnebex.activities.MainActivity;
import de.obnebex.fragment.main.NewsFragment;
import de.obnebex.main.R;
import de.obnebex.session.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startChainLogsInAndShowsTheNews() {
        MainActivity activity = Backend.startLoggedIn();
        Backend.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment);
        assertEquals(1, Session.loginRequest.getResult());
        assertTrue(Session.maxInactiveInterval > 0);
        Fragment news = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        String first = Session.news.getNews().get(0).getTitle();
        Backend.waitFor(() -> Backend.screenText(news.getView()).contains(first));
    }
}
