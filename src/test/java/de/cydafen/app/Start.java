package de.cydafen.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app start, not a test (surefire leaves it out of the test run): runs the app from its launcher
 * against the stand-in servers as a device would, follows each started activity, picks the country
 * named by -Dcountry (default: the first) on the chooser, waits for the download, writes a PNG of
 * each screen to target/screens/ and prints its visible texts; at the end back closes the onboarding.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Start {
    /**
     * Counts the screens, so the files sort in the order they were shown: 01-StartActivity.png,
     * 02-...
     */
    private int shots;

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver(false);
        app.onScreen = this::show;
        // Null when -Dcountry is not given; the chooser then takes its first country.
        app.start(System.getProperty("country"));
        AppDriver.idle(2000);
        show(app.controller.get());
        // Back closes the onboarding shown on first use, as a user would, to show the main screen.
        app.controller.get().onBackPressed();
        show(app.controller.get());
        assertTrue("download not finished", app.downloaded());
    }

    /** Writes the window as the next PNG and prints its shown texts. */
    private void show(Activity a) {
        AppDriver.idle(500);
        View root = a.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, as a window not laid out yet would give,
        // so each side is at least 1.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // Two digits keep the names in order only up to 99 shots.
        File f = new File("target/screens", String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        // The result is not checked; if the folder is missing, FileOutputStream throws and the
        // catch rethrows it unchecked.
        f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("== " + f);
        texts(root);
    }

    private static void texts(View v) {
        // Only texts that are shown and not empty are printed.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
