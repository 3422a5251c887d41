package de.cydafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import de.belvivel.bindings.Binder;
import de.cydafen.app.model.AppModel;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import server.StubServer;

/**
 * Runs the app in Robolectric as a device would, for the tests and the start: the stand-in servers,
 * the launcher, each activity the app starts in turn, the main looper with real background threads.
 */
public class AppDriver {

    public ActivityController<? extends Activity> controller;
    /** Called with each activity the driver reaches. */
    public Consumer<Activity> onScreen = a -> { };
    /**
     * Set once Downloader.instance.finished emits; start() loops until then.
     */
    private boolean downloaded;

    /**
     * Each test gets a new Application, but the app's singletons outlive it: this drops the bindings
     * left on the shared model and starts from a stored German market with the onboarding and the
     * no-marker hint already answered. A test ends its activity with stop().
     */
    public AppDriver() throws Exception {
        this(true);
    }

    /** Without the test state, the app starts as on a new device. */
    public AppDriver(boolean testState) throws Exception {
        // Serves stubs/data before anything in the app makes a request.
        StubServer.start(Path.of("stubs/data"));
        Downloader.instance.finished.subscribe(x -> downloaded = true);
        // as on a device, the public Pictures folder lies in the external storage folder
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        if (!testState) {
            return;
        }
        // binderMap is private, so reflection reads its owners; the key set is copied so unbind
        // can change the map during the loop.
        Field owners = Binder.class.getDeclaredField("binderMap");
        owners.setAccessible(true);
        for (Object owner : new ArrayList<>(((Map<?, ?>) owners.get(Binder.i)).keySet())) {
            Binder.i.unbind(owner);
        }
        AppModel m = AppModel.instance;
        m.setLanguage("de_DE");
        m.setShownOnboarding(true);
        m.setDealer(false);
        m.setResultCache(null);
        m.downloads.clear();
        m.downloadStarted = false;
        m.noMarkerOverlayAnswered.set(true);
        m.nomarkerclickawaycount = 0;
        m.overlay.set(null);
        m.info.set(null);
        m.bg.set(AppModel.BG.EXTERIOR);
        m.augmented.set(true);
    }

    /** Ends the activity the driver is on. */
    public void stop() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Starts the launcher and follows the app to the main screen until its download is done; the
     * chooser, if shown, takes the country with the given code (null: the first).
     */
    public MainActivity start(String country) throws Exception {
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        onScreen.accept(controller.get());
        // Two minutes of real time at most; after that the current activity is returned as a
        // MainActivity.
        long end = System.currentTimeMillis() + 120_000;
        while (!downloaded && System.currentTimeMillis() < end) {
            idle(100);
            // Each pass moves to any newly started activity; only the country chooser needs input.
            if (follow() instanceof LanguageChooserActivity) {
                choose(controller.get(), country);
            }
        }
        // One more second of looper time so the main screen settles after the download.
        idle(1000);
        return (MainActivity) controller.get();
    }

    /** Moves to the activity the app started last, if any, as the system would; returns it or null. */
    public Activity follow() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Same order as the system: the old activity pauses, the new one is set up, then the old
        // one stops, and it is destroyed only if it is finishing.
        ActivityController<? extends Activity> prev = controller.pause();
        controller = Robolectric.buildActivity(type, next).setup();
        prev.stop();
        if (prev.get().isFinishing()) {
            prev.destroy();
        }
        onScreen.accept(controller.get());
        return controller.get();
    }

    private void choose(Activity chooser, String country) {
        int i = 0;
        // Stops at the last index, so an unknown code picks the last country, and null or an empty
        // list picks index 0.
        while (country != null && i < AppModel.instance.countries.size() - 1
                && !AppModel.instance.countries.get(i).code.equals(country)) {
            i++;
        }
        ((Spinner) chooser.findViewById(R.id.countrySpinner)).setSelection(i);
        idle(200);
        onScreen.accept(chooser);
        chooser.findViewById(R.id.allSetButton).performClick();
    }

    /** Runs the main looper for ms of its clock while background threads (Ion, unzip) run for real. */
    public static void idle(int ms) {
        // Each 50 ms step advances the looper clock and sleeps 10 ms real time so background
        // threads can post results; idle(1000) is 20 steps, idle(120) rounds up to 3 steps or 150
        // ms.
        for (int t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Idles until the condition holds or ms of real time have passed; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so one that holds at the deadline
            // still returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(100);
        }
        return true;
    }

    public boolean downloaded() {
        return downloaded;
    }

    /** The first view of this type under root, or null. */
    public static <T> T find(View root, Class<T> type) {
        // Depth first: the root itself, then its children in order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
