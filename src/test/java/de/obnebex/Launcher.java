/*
 * Runs the app's start against the backend with a logged-in customer. It waits until the news
 * screen is up and the loaded pictures number at least as many as the news. The window is then
 * measured and laid out at exactly 480 by 800 pixels, drawn into a bitmap and written out as PNG.
 * NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package de.obnebex;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import de.obnebex.activities.MainActivity;
import de.obnebex.fragment.main.NewsFragment;
import de.obnebex.main.R;
import de.obnebex.session.Session;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README), not a test: Robolectric hosts MainActivity against the backend
 * stand-in with its customer as the stored log-in, lets the start chain run, prints what the
 * screen shows and saves the window as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Backend.startLoggedIn();
        Backend.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment
                && Session.pics.size() >= Session.news.getNews().size());
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect; the assert fails if the bitmap
            // cannot be compressed. The target folder must already exist relative to the working
            // directory.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen (" + activity.getSupportActionBar().getTitle() + "):\n" + Backend.screenText(window));
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
