/*
 * Robolectric test of the share overlay on a running MainActivity. It opens the overlay, takes a
 * picture, checks that the file is a JPEG and follows each share button to the intent it starts.
 * The picture's path lives in model.pictureTaken, which the take and retake taps switch. The share
 * buttons are checked hidden while no picture exists, and the Facebook button shows only once a
 * package named com.facebook.katana is installed.
 */
package de.cydafen.app;

import static de.cydafen.app.OverlaysTest.started;
import static de.cydafen.app.OverlaysTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.cydafen.app.model.AppModel;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Share a picture of the AR view: take, save, Facebook, Twitter, mail. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    final AppModel model = AppModel.instance;
    AppDriver app;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        main = app.start("de");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Taps the take button and waits until the picture is shown; returns its file. */
    private File takePicture() {
        // Waits up to 20 s for the ImageView to get a drawable; the button label turning to retake
        // confirms that the state switched.
        tap(main, R.id.picButton);
        ImageView pic = main.findViewById(R.id.pic);
        assertTrue(AppDriver.waitFor(() -> pic.getDrawable() != null, 20_000));
        assertEquals(main.getString(R.string.share_cta_retake), ((TextView) main.findViewById(R.id.picButton)).getText().toString());
        // pictureTaken holds the file path as a string; it is null again after a retake.
        return new File(model.pictureTaken.get());
    }

    private byte[] read(Uri uri) throws Exception {
        // The URI may be a content URI, so reading goes through the content resolver;
        // try-with-resources closes the stream.
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private boolean shown(int id) {
        // Checks only this view's own visibility, unlike isShown, so a hidden parent does not
        // count here.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void takesSavesAndHandsOnThePicture() throws Exception {
        tap(main, R.id.sharecont);
        assertEquals(AppModel.Overlay.SHARE, model.overlay.get());
        assertFalse(shown(R.id.saveButton));
        File picture = takePicture();
        byte[] jpeg = Files.readAllBytes(picture.toPath());
        // FF D8 is the JPEG start-of-image marker, so these two bytes prove the file is a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue(shown(R.id.saveButton) && shown(R.id.twitterButton) && shown(R.id.mailButton) && shown(R.id.whatsappButton));
        // Facebook stays hidden because no Facebook package is installed yet.
        assertFalse(shown(R.id.fbButton));

        tap(main, R.id.saveButton);
        Intent viewer = started();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer gets the same bytes as the file, so the saved copy matches the picture.
        assertArrayEquals(jpeg, read(viewer.getData()));

        tap(main, R.id.twitterButton);
        Intent tweet = started();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        // Twitter gets the picture's file URI directly, while mail below goes through a chooser
        // wrapping an image/jpeg send.
        assertEquals(Uri.fromFile(picture), tweet.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(main, R.id.mailButton);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertArrayEquals(jpeg, read(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // a retake clears the picture and hides the buttons; with Facebook installed it shares too
        tap(main, R.id.picButton);
        assertNull(model.pictureTaken.get());
        assertFalse(shown(R.id.saveButton));
        assertEquals(main.getString(R.string.share_cta_take), ((TextView) main.findViewById(R.id.picButton)).getText().toString());
        // Installing a package by this name in the shadow package manager is what makes the
        // Facebook button appear with the next picture.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        File second = takePicture();
        assertTrue(shown(R.id.fbButton));
        tap(main, R.id.fbButton);
        Intent fb = started();
        // The Facebook share is bound to that package and carries the second picture's file URI,
        // not the first's.
        assertEquals("com.facebook.katana", fb.getPackage());
        assertEquals(Uri.fromFile(second), fb.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
