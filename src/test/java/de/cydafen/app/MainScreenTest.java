/*
 * Exercises the main screen after start-up: the car loaded into the AR engine, stepping through
 * arCars with arrows and flings, augmented mode, markers and deeplink offers, the no-marker
 * overlay, the car info panel and the main menu. The loaded car is read by reflection from
 * ExteriorFragment's currentCar field and compared with arCars and currentExterior. Markers are
 * simulated with IVelroraSDK.markerSeen, and time-based behaviour is driven by AppDriver.idle and
 * by moving model.overlayLastChanged into the past.
 */
package de.cydafen.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDK;
import com.velrora.sdk.jni.Vector3d;

import de.belvivel.ui.Const;
import de.cydafen.app.fragments.ExteriorFragment;
import de.cydafen.app.model.AppModel;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen after the download: the car in the engine, browsing, AR, markers, info, menus. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Float pi for the Euler angles compared in assertPose.
     */
    private static final float PI = (float) Math.PI;
    private final AppModel model = AppModel.instance;
    private AppDriver app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // Reset before start so the no-marker overlay can appear again even if an earlier test
        // answered it.
        model.noMarkerOverlayAnswered.set(false);
        main = app.start("de");
    }

    /** Ends the activity, so its fragments drop their bindings on the shared model. */
    @After
    public void end() {
        app.stop();
    }

    @Test
    public void loadsTheCurrentCarAndReportsAFileItCannotLoad() throws Exception {
        // Start-up shows the first car, ext1.
        assertShown(0, "ext1");
        // Deleting ext2's file makes the next car fail to load, leaving no geometry and an alert
        // whose message ends with the file name.
        assertTrue(new File(model.arCars.get(1).file).delete());
        click(R.id.nextArrow);
        assertNull(geometry());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("ext2.zip"));
    }

    @Test
    public void arrowsAndFlingsStepThroughTheCarsAndWrapAround() throws Exception {
        // Back from the first car wraps to the last, index 5 of six, and marks the car as chosen.
        click(R.id.backArrow);
        assertShown(5, "ext7");
        assertTrue(model.chosen);
        click(R.id.nextArrow);
        assertShown(0, "ext1");
        click(R.id.nextArrow);
        assertShown(1, "ext2");
        // A fling from x 500 to 100 steps forward, one from 100 to 500 steps back.
        touch(500, 100);
        assertShown(2, "ext3");
        touch(100, 500);
        assertShown(1, "ext2");
    }

    @Test
    public void augmentedSwitchesThePoseAndTheLabel() throws Exception {
        click(R.id.mainNavRaute);
        click(R.id.augmentedButton);
        // The label names the next action, so it reads AR off while augmented mode is on.
        assertEquals("AR off", text(view(R.id.cf), R.id.augmentedButton));
        // Pose values follow assertPose's order: coordinate system, scale, translation x, y, z,
        // then rotation x, y, z.
        assertPose(0, 250, 75, -150, -1300, PI / 2, -PI / 4, PI);
        click(R.id.augmentedButton);
        assertEquals("AR on", text(view(R.id.cf), R.id.augmentedButton));
        assertPose(0, 250, 0, 0, -50, 0, 0, -PI);
        // The car follows a tracked marker; marker 5 is the big one.
        assertTrue(IVelroraSDK.markerSeen(5));
        AppDriver.idle(200);
        // Seeing marker 5 moves the car into coordinate system 5 at scale 625 and keeps the
        // translation and rotation.
        assertPose(5, 625, 0, 0, -50, 0, 0, -PI);
    }

    @Test
    public void botLeftSlidesToTheInteriorAndSwapsTheBottomMenu() {
        ViewGroup pages = (ViewGroup) view(R.id.bgContainer);
        assertTrue(Const.screenWidth > 0);
        click(R.id.botleft);
        // The interior page slides in by one screen width as the exterior page leaves to the left,
        // within half a pixel, and the bottom menu swaps its filter button.
        assertEquals(-Const.screenWidth, pages.getChildAt(0).getX(), 0.5);
        assertEquals(0, pages.getChildAt(1).getX(), 0.5);
        assertTrue(shown(R.id.filterInteriorButton));
        assertFalse(shown(R.id.filterCarsButton));
        click(R.id.botleft);
        assertEquals(0, pages.getChildAt(0).getX(), 0.5);
        assertEquals(Const.screenWidth, pages.getChildAt(1).getX(), 0.5);
        assertTrue(shown(R.id.filterCarsButton));
    }

    @Test
    public void aMarkerSwitchesToItsCarUnlessOneWasChosenThenOffersIt() throws Exception {
        // Marker 1 links the car shown (Alto), marker 2 the Brisa ext6; 9 links nothing.
        marker(1);
        // Marker 1 links the car already shown, so nothing changes.
        assertShown(0, "ext1");
        marker(2);
        AppDriver.idle(500);
        // Marker 2 switches to ext6 at index 4 and keeps all six cars in arCars.
        assertShown(4, "ext6");
        assertEquals(6, model.arCars.size());

        // After a manual step back to ext4, marker 2 no longer switches; it offers its car on the
        // deeplink button instead.
        click(R.id.backArrow);
        marker(2);
        assertTrue(shown(R.id.deeplinkButton));
        assertEquals("Show Brisa", text(view(R.id.cf), R.id.deeplinkButton));
        assertShown(3, "ext4");
        // Accepting the offer hides the button and switches to ext6.
        click(R.id.deeplinkButton);
        assertFalse(shown(R.id.deeplinkButton));
        assertShown(4, "ext6");

        // A marker without a deeplink withdraws an offer; an offer hides itself after 5 s.
        marker(1);
        // Marker 1 names Alto while Brisa is shown, so it offers Alto again, and marker 9 then
        // withdraws that offer.
        marker(9);
        assertFalse(shown(R.id.deeplinkButton));
        marker(1);
        assertTrue(shown(R.id.deeplinkButton));
        AppDriver.idle(5000);
        assertFalse(shown(R.id.deeplinkButton));
        // The expired offer leaves the shown car unchanged.
        assertShown(4, "ext6");
    }

    @Test
    public void noMarkerOverlayOnlyAfterTenQuietSecondsWithoutMarkers() {
        // Four quiet seconds are not enough for the overlay.
        AppDriver.idle(4000);
        assertNull(model.overlay.get());
        // Moving the last overlay change 10.5 s into the past makes the quiet period long enough,
        // and within 2.1 s of idling the overlay appears.
        model.overlayLastChanged = System.currentTimeMillis() - 10_500;
        AppDriver.idle(2100);
        assertEquals(AppModel.Overlay.NO_MARKER_FOUND, model.overlay.get());

        // Back closes it; after two sightings of marker 9, the same backdated time no longer opens
        // the overlay.
        main.onBackPressed();
        marker(9);
        marker(9);
        model.overlayLastChanged = System.currentTimeMillis() - 10_500;
        AppDriver.idle(4100);
        assertNull(model.overlay.get());
    }

    @Test
    public void aTapOnTheCarShowsItsInfoWhichOpensTheSalesInfo() {
        // The info panel is two levels above its more-info button.
        View info = (View) view(R.id.moreInfoButton).getParent().getParent();
        assertEquals(View.GONE, info.getVisibility());
        // A touch with equal start and end x is a tap on the car.
        touch(300, 300);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The headline joins model, body and trim of the shown pack, and row 1 of four holds the
        // colour.
        assertEquals("Alto 5 doors Style", text(info, R.id.txHeadline));
        assertEquals("Car details", text(info, R.id.subline));
        ViewGroup rows = info.findViewById(R.id.container);
        assertEquals(4, rows.getChildCount());
        assertEquals("Colour", text(rows.getChildAt(1), R.id.tx1));
        assertEquals("Red", text(rows.getChildAt(1), R.id.tx2));

        click(R.id.moreInfoButton);
        // More info opens the sales info for type 1_1_1 and hides the car info panel.
        assertEquals("1_1_1", model.salesInfoType);
        assertEquals(AppModel.Overlay.MORE_INFO, model.overlay.get());
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void menuButtonTogglesTheMainMenuAndATapBesideItClosesIt() {
        View menu = view(R.id.mainNav).findViewWithTag("mainMenu");
        click(R.id.mainNavRaute);
        // The menu opens with a click catcher behind it, and tapping the catcher closes both.
        assertTrue(menu.isShown() && shown(R.id.clickbg));
        click(R.id.clickbg);
        assertFalse(menu.isShown() || shown(R.id.clickbg));
        click(R.id.mainNavRaute);
        // A second tap on the menu button closes the menu as well.
        click(R.id.mainNavRaute);
        assertFalse(menu.isShown());
    }

    @Test
    public void theViewPausesBehindOverlaysButNotShareAndHidesArrowsForOneCar() throws Exception {
        click(R.id.mainNavRaute);
        click(R.id.disclaimerButton);
        // Replaces arCars with the pack at index 2 while the disclaimer covers the view; the
        // engine keeps ext1 loaded until the overlay closes.
        model.arCars.beginTransaction().clear().add(model.cars.colorPacks.get(2)).commit();
        AppDriver.idle(1000);
        assertEquals("ext1.zip", geometry().getFile().getName());
        main.onBackPressed();
        AppDriver.idle(1000);
        // After back, the single car ext3 loads, and with one car both arrows are hidden.
        assertShown(0, "ext3");
        assertFalse(shown(R.id.nextArrow) || shown(R.id.backArrow));

        click(R.id.sharecont);
        assertEquals(AppModel.Overlay.SHARE, model.overlay.get());
        // Behind the share overlay the view keeps running, so the new two-car list loads at once
        // and both arrows return.
        model.arCars.beginTransaction().clear().add(model.cars.colorPacks.get(1)).add(model.cars.colorPacks.get(3)).commit();
        AppDriver.idle(1000);
        assertShown(0, "ext2");
        assertTrue(shown(R.id.nextArrow) && shown(R.id.backArrow));
    }

    /** The car at index i of arCars is the current one and its model is loaded in the engine. */
    private void assertShown(int i, String uid) throws Exception {
        assertEquals(uid, model.arCars.get(i).uid);
        assertEquals(model.arCars.get(i), model.currentExterior.get());
        assertEquals(new File(model.arCars.get(i).file), geometry().getFile());
    }

    /** Coordinate system, scale, translation and rotation (Euler radians) of the geometry. */
    private void assertPose(float... pose) throws Exception {
        IGeometry g = geometry();
        Vector3d t = g.getTranslation();
        Vector3d r = g.getRotation().getEulerAngleRadians();
        // The 1e-4 tolerance absorbs float rounding in the rotation conversion.
        assertArrayEquals(pose, new float[] {g.getCoordinateSystemID(), g.getScale(),
                t.getX(), t.getY(), t.getZ(), r.getX(), r.getY(), r.getZ()}, 1e-4f);
    }

    /** The engine geometry the AR view shows. */
    private IGeometry geometry() throws Exception {
        // The fragment in the velrora container keeps the loaded car in a private field, read here
        // by reflection; the result is null when no car is loaded.
        Field f = ExteriorFragment.class.getDeclaredField("currentCar");
        f.setAccessible(true);
        return (IGeometry) f.get(main.getSupportFragmentManager().findFragmentById(R.id.velrora));
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // performClick returns true only if a click listener ran, so this also checks that the
        // view is wired.
        assertTrue(view(id).performClick());
        AppDriver.idle(1000);
    }

    private static void marker(int id) {
        // Requires markerSeen to report true, then lets the main looper run for 300 ms.
        assertTrue(IVelroraSDK.markerSeen(id));
        AppDriver.idle(300);
    }

    /** A tap (same x) or a fling from x to x on the AR view's touch layer. */
    private void touch(float fromX, float toX) {
        View v = view(R.id.clickOverlay);
        long t = SystemClock.uptimeMillis();
        // The midpoint move comes at 20 ms and the up at 40 ms, so a 400 px fling covers 10 px per
        // ms, all at y 300.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        AppDriver.idle(1000);
    }
}
