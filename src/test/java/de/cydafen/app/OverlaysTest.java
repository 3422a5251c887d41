/*
 * Opens the FAQ, onboarding, disclaimer and no-marker overlays on a fresh main activity and checks
 * their content, their effect on the shared AppModel and the intents they start. Each test sets
 * any model state it needs before calling AppDriver.start, because that state decides the first
 * screen. tap clicks a view by id and idles while the overlay slides in; started takes the next
 * activity intent Robolectric recorded.
 */
package de.cydafen.app;

import static de.cydafen.app.AppDriver.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.cydafen.app.model.AppModel;
import de.cydafen.app.overlays.FaqItem;
import de.cydafen.app.overlays.FaqView;
import de.cydafen.app.overlays.OnboardingOverlay;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** FAQ, onboarding, disclaimer and the no-marker overlay, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    final AppModel model = AppModel.instance;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The activity is started inside each test, after that test's model preconditions are set.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Opens the overlay by a tap on the view with this id and lets it slide in. */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppDriver.idle(1000);
    }

    static Intent started() {
        // Removes and returns the next recorded activity start, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void faqListsChaptersAndEntriesExpandsOnTapAndPlaysVideos() throws Exception {
        MainActivity main = app.start("de");
        tap(main, R.id.connectivityButton);
        assertEquals(AppModel.Overlay.FAQ, model.overlay.get());
        FaqView faq = find(main.getWindow().getDecorView(), FaqView.class);
        LinearLayout list = faq.findViewById(R.id.list);
        List<String> shown = new ArrayList<>();
        List<FaqItem> items = new ArrayList<>();
        // The list mixes chapter TextViews with FaqItems; each item contributes its header text,
        // so chapters and entries appear in one ordered list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof FaqItem) {
                items.add((FaqItem) v);
                v = v.findViewById(R.id.headerText);
            }
            shown.add(((TextView) v).getText().toString());
        }
        // The first chapter precedes entry 1; index 7 holds the second chapter, followed by entry
        // 7, so six entries come before it.
        assertEquals(List.of("Getting started", main.getString(R.string.faq_1_hl)), shown.subList(0, 2));
        assertEquals(List.of("For dealers", main.getString(R.string.faq_7_hl)), shown.subList(7, 9));
        assertEquals(7, items.size());

        // A header tap expands the answer to its measured contentHeight, and a second tap
        // collapses it to at most 1 px.
        View answer = items.get(2).findViewById(R.id.contentText);
        items.get(2).header.performClick();
        AppDriver.idle(1500);
        assertEquals(items.get(2).contentHeight, answer.getHeight());
        assertTrue(answer.getHeight() > 1);
        items.get(2).header.performClick();
        AppDriver.idle(1500);
        assertTrue(answer.getHeight() <= 1);

        // With no video app installed, a video opens as a plain view intent without a package;
        // once that package is installed, the intent targets it.
        faq.findViewById(R.id.btn1).performClick();
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.youtube.com/watch?v=faqvideo001", web.getDataString());
        assertNull(web.getPackage());
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(main.getPackageManager()).installPackage(youtube);
        faq.findViewById(R.id.btn3).performClick();
        Intent video = started();
        assertEquals("com.google.android.youtube", video.getPackage());
        assertTrue(video.getDataString().endsWith("faqvideo003"));
    }

    @Test
    public void onboardingPagesToItsEndAndReturnsOnlyAfterALanguageChange() throws Exception {
        // Reset so that onboarding opens at start.
        model.setShownOnboarding(false);
        MainActivity main = app.start("de");
        assertEquals(AppModel.Overlay.ONBOARDING, model.overlay.get());
        OnboardingOverlay onboarding = find(main.getWindow().getDecorView(), OnboardingOverlay.class);
        ViewPager pager = find(onboarding, ViewPager.class);
        int[] texts = {R.string.onboarding_hl_1, R.string.onboarding_hl_2, R.string.onboarding_hl_3,
                R.string.onboarding_hl_4, R.string.onboarding_hl_5, R.string.onboarding_hl_6};
        // On each page, the child whose text matches the expected headline is clicked to advance;
        // after the sixth page the overlay closes and onboarding is recorded as shown.
        for (int page = 0; page < texts.length; page++) {
            assertEquals(page, pager.getCurrentItem());
            View shown = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView tx = pager.getChildAt(i).findViewById(R.id.tx);
                if (tx.getText().toString().equals(main.getString(texts[page]))) {
                    shown = pager.getChildAt(i);
                }
            }
            shown.performClick();
            AppDriver.idle(1000);
        }
        assertNull(model.overlay.get());
        assertTrue(model.getShownOnboarding());

        // Pausing and resuming the activity does not reopen onboarding.
        app.controller.pause().resume();
        AppDriver.idle(500);
        assertNull(model.overlay.get());

        // Confirming the language overlay restarts the app, and onboarding returns only after
        // that.
        tap(main, R.id.languageButton);
        tap(main, R.id.allSetButton);
        AppDriver.waitFor(() -> model.overlay.get() != null, 10_000);
        assertEquals(AppModel.Overlay.ONBOARDING, model.overlay.get());
    }

    @Test
    public void disclaimerShowsItsText() throws Exception {
        MainActivity main = app.start("de");
        tap(main, R.id.mainNavRaute);
        tap(main, R.id.disclaimerButton);
        assertEquals(AppModel.Overlay.DISCLAIMER, model.overlay.get());
        TextView text = main.findViewById(R.id.disclaimerText);
        assertTrue(text.isShown());
        assertEquals(main.getString(R.string.dc_cpy), text.getText().toString());
    }

    @Test
    public void noMarkerOverlaySavesTheMarkerOrTurnsAugmentedOff() throws Exception {
        // An unanswered overlay, a zero click-away count and augmented mode on are the
        // preconditions for the no-marker overlay to appear by itself after start.
        model.noMarkerOverlayAnswered.set(false);
        model.nomarkerclickawaycount = 0;
        model.augmented.set(true);
        MainActivity main = app.start("de");
        assertTrue(AppDriver.waitFor(() -> model.overlay.get() == AppModel.Overlay.NO_MARKER_FOUND, 30_000));
        AppDriver.idle(1000);
        // Get marker copies the marker asset into the public pictures folder, reports it to the
        // media scanner and toasts success. It then opens the copy as image/jpeg through a content
        // URI, closes the overlay and leaves augmented mode on.
        tap(main, R.id.getMarkerButton);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SEATARMARKER.jpg");
        byte[] marker = main.getAssets().open("150511_seat_auto_raster_marker_1.jpg").readAllBytes();
        assertArrayEquals(marker, Files.readAllBytes(saved.toPath()));
        assertEquals(main.getString(R.string.marker_copy_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals("content", view.getScheme());
        assertArrayEquals(marker, main.getContentResolver().openInputStream(view.getData()).readAllBytes());
        assertTrue(model.noMarkerOverlayAnswered.get());
        assertNull(model.overlay.get());
        assertTrue(model.augmented.get());

        // With activity checking on, the view intent cannot be resolved, so get marker ends in an
        // error toast but still closes the overlay.
        shadowOf(main.getApplication()).checkActivities(true);
        model.overlay.set(AppModel.Overlay.NO_MARKER_FOUND);
        AppDriver.idle(1000);
        tap(main, R.id.getMarkerButton);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error"));
        assertNull(model.overlay.get());
        model.overlay.set(AppModel.Overlay.NO_MARKER_FOUND);
        AppDriver.idle(1000);
        // Continue turns augmented mode off and closes the overlay.
        tap(main, R.id.continueButton);
        assertFalse(model.augmented.get());
        assertNull(model.overlay.get());
    }
}
