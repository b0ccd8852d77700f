/*
 * Checks MainActivity's screens in Robolectric: the loading screen, the news list with its
 * pictures, drawer navigation with titles, and row reuse in the store list adapter. Request timing
 * is controlled by swapping the AsyncTask executor for a list that holds started tasks. Those
 * tasks are replayed on the serial executor once the state to check has been set up. Idling the
 * main looper lets posted UI work run, while Backend.waitFor waits for results that arrive in the
 * background. Static Session fields carry the loaded stores, news and pictures that the assertions
 * compare against.
 */
package de.obnebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import de.obnebex.activities.MainActivity;
import de.obnebex.adapter.StoreAdapter;
import de.obnebex.fragment.main.MainFragment;
import de.obnebex.fragment.main.NewsFragment;
import de.obnebex.fragment.main.RegisterFragment;
import de.obnebex.fragment.main.StoreFragment;
import de.obnebex.json.Stores;
import de.obnebex.main.R;
import de.obnebex.session.Session;
import de.obnebex.util.ImageURL;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * The fragment currently in the main container, which is the screen the user sees.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Opens the drawer and taps its item, as a user would; returns the drawer's list. */
    private static ListView tapDrawer(MainActivity activity, int position) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Lets the drawer's opening and its list settle before drawing.
        shadowOf(getMainLooper()).idle();
        // Drawn once, as on a screen: then the closing drawer schedules a frame of its own
        activity.getWindow().getDecorView().draw(new Canvas());
        // The drawer fragment's root view is the list itself.
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Clicks the child at the same index as the position, which assumes every item up to it is
        // laid out. The idle afterwards lets the chosen screen's transaction run.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        shadowOf(getMainLooper()).idle();
        return drawer;
    }

    @Test
    public void firstScreenWaitsThenTheLoadedNewsShowWithPicturesAndTitle() {
        Backend.start();
        // The requests wait until the first screen is checked
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof MainFragment);
        // While no request has run, only the loading text is shown.
        assertEquals(activity.getString(R.string.mainLoading) + "\n", Backend.screenText(shown(activity).getView()));
        assertEquals(activity.getString(R.string.title_main_fragment), title(activity));

        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Replays the held requests in the order they were started.
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        // Logged out (no stored credentials): only the news arrival brings the news screen up
        Integer picture = 21;
        Backend.waitFor(() -> shown(activity) instanceof NewsFragment && Session.pics.containsKey(picture));
        // Runs the list's pending layout so that its first row is bound.
        shadowOf(getMainLooper()).idle();
        ListView news = (ListView) shown(activity).getView();
        assertTrue(Backend.screenText(news).startsWith("Weihnachtsaktion\n10.12.2026\nBis Heiligabend"));
        ImageView pic = (ImageView) news.getChildAt(0).findViewById(R.id.newsPic);
        // assertSame proves the row shows the very bitmap object held in Session.pics, not a
        // separately decoded copy.
        assertSame(Session.pics.get(picture), ((BitmapDrawable) pic.getDrawable()).getBitmap());
        assertEquals(activity.getString(R.string.title_news_fragment), title(activity));
        // Tapping item 1 returns the drawer list, whose item 2 is the register entry while logged
        // out.
        assertEquals(activity.getString(R.string.register_title), tapDrawer(activity, 1).getAdapter().getItem(2));
    }

    /** The news arrive when the user, having tapped the drawer's item (if any), has left for the settings. */
    private static MainActivity newsArriveAfterLeaving(Integer drawerItem) {
        Backend.start();
        List<Runnable> held = new ArrayList<>();
        // Requests are held so that the news can only arrive after the user has left.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (drawerItem != null) {
            tapDrawer(controller.get(), drawerItem);
        }
        // The user leaves with saved state, so the news arrive while the activity is stopped;
        // restart with resume brings it back.
        controller.pause().saveInstanceState(new Bundle()).stop();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        Backend.waitFor(() -> Session.news != null);
        return controller.restart().resume().get();
    }

    @Test
    public void newsArrivingAfterTheUserLeftShowUnlessAScreenWasChosen() {
        // Without a choice, the returning activity shows the news. After tapping item 2 (register
        // while logged out), the chosen register screen must stay.
        assertTrue(shown(newsArriveAfterLeaving(null)) instanceof NewsFragment);
        assertTrue(shown(newsArriveAfterLeaving(2)) instanceof RegisterFragment);
    }

    @Test
    public void drawerOpensStoresAndNewsWithTheirTitles() {
        MainActivity activity = Backend.startLoggedIn();
        ListView drawer = tapDrawer(activity, 1);
        // When logged in, the drawer's item 2 is the settings entry instead of register.
        assertEquals(activity.getString(R.string.action_settings), drawer.getAdapter().getItem(2));
        Backend.waitFor(() -> shown(activity) instanceof StoreFragment);
        String stores = Backend.screenText(shown(activity).getView());
        // Sorted by name, each with its opening hours
        assertTrue(stores, stores.startsWith("Salon Altstadt\nMontag\ngeschlossen\nDienstag\n10:00 - 19:00\n"));
        // Salon Mitte sorts after Salon Altstadt, so its index must be above 0.
        assertTrue(stores, stores.indexOf("Salon Mitte\nMontag\n09:00 - 18:00\n") > 0);
        assertEquals(activity.getString(R.string.title_store_fragment), title(activity));

        // Item 0 leads back to the news.
        tapDrawer(activity, 0);
        Backend.waitFor(() -> shown(activity) instanceof NewsFragment);
        shadowOf(getMainLooper()).idle();
        assertTrue(Backend.screenText(shown(activity).getView()).startsWith("Weihnachtsaktion\n10.12.2026\n"));
        assertEquals(activity.getString(R.string.title_news_fragment), title(activity));
    }

    @Test
    public void storeRowsHideAnEmptyGalleryAndShowExactlyTheStoresHours() {
        Backend.start(); // the pictures
        // Gson reads this single-quoted JSON with unquoted keys because fromJson parses leniently.
        // The list holds B first, with a one-picture gallery and one hour row, then A, with an
        // empty gallery and three hour rows.
        Session.stores = new Gson().fromJson("{stores:[{name:'B',image:'/pictures/21',gallery:['/pictures/5'],"
                + "currentBusinessHours:[{day:'Montag',time:'9 - 18'}]},{name:'A',image:'/pictures/22',gallery:[],"
                + "currentBusinessHours:[{day:'Montag',time:'8 - 12'},{day:'Dienstag',time:'8 - 13'},{day:'Mittwoch',time:'8 - 14'}]}]}", Stores.class);
        StoreAdapter adapter = new StoreAdapter(Session.stores.getStores(), RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Drops picture 22 from Picasso's memory cache, so the load for A cannot be answered from
        // memory and arrives later.
        Picasso.with(parent.getContext()).invalidate(ImageURL.getImageURLForId(parent.getContext(), 22));
        // Position 1 shows B and position 0 shows A, so the adapter orders rows by name rather
        // than by list order.
        ImageView first = (ImageView) adapter.getView(1, null, parent).findViewById(R.id.storePic);
        Backend.waitFor(() -> first.getLayoutParams().width > 0); // B's picture shown, so in the cache
        // A's row: the empty gallery is hidden and there are three hour rows.
        View row = adapter.getView(0, null, parent);
        assertEquals("A", ((TextView) row.findViewById(R.id.storeName)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.storeGallery).getVisibility());
        assertEquals(3, ((LinearLayout) row.findViewById(R.id.storeOpenHours)).getChildCount());

        // The reused row had three hour rows and a hidden grid
        assertSame(row, adapter.getView(1, row, parent));
        // The three old hour rows must be replaced, not added to, leaving only B's single row with
        // its time.
        LinearLayout hours = (LinearLayout) row.findViewById(R.id.storeOpenHours);
        assertEquals(1, hours.getChildCount());
        assertEquals("9 - 18", ((TextView) hours.getChildAt(0).findViewById(R.id.openHoursDayValue)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.storeGallery).getVisibility());
        // A's picture, asked for first, comes later and stays out of B's row
        ImageView probe = new ImageView(parent.getContext());
        Picasso.with(parent.getContext()).load(ImageURL.getImageURLForId(parent.getContext(), 22)).memoryPolicy(MemoryPolicy.NO_CACHE).into(probe);
        Backend.waitFor(() -> probe.getDrawable() != null);
        assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) row.findViewById(R.id.storePic)).getDrawable()).getBitmap());
    }
}
