/*
 * Robolectric tests of the app's start from StartActivity. With no stored language, the country
 * and language chooser comes up; the choice is stored and leads through LanguageSetActivity to
 * MainActivity in that locale. With a stored language the chooser is skipped, and back on the
 * splash starts nothing. A third test opens an overlay from the main menu and checks that back
 * closes it, then the activity. The tests share AppModel.instance and step through the started
 * activities with AppDriver's follow and onScreen.
 */
package de.cydafen.app;

import static de.cydafen.app.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import de.belvivel.kvdbmodel.KVDBModel;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.overlays.DisclaimerOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash, first-run country/language choice, overlay host and back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppModel model = AppModel.instance;
    private AppDriver app;

    /** A second model on the app's store, as after a restart. */
    static class Store extends KVDBModel {
        /**
         * Read from the "language" key with null as default, so it stays null if nothing was
         * stored.
         */
        String language;

        @Override
        protected void onConnected(Context context) {
            language = getString("language", null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Only the driver is made here; each test picks its own start, the first by building
        // StartActivity itself, the others through start(null).
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void firstStartChoosesCountryAndLanguageThenMain() throws Exception {
        // A null language makes this a first start, so the splash hands on to the chooser.
        model.setLanguage(null);
        // The activity is built directly and set as the driver's controller, the activity that
        // next() then moves on from.
        app.controller = Robolectric.buildActivity(StartActivity.class).setup();
        Activity chooser = next();
        assertTrue(chooser instanceof LanguageChooserActivity);
        Spinner countries = chooser.findViewById(R.id.countrySpinner);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < countries.getCount(); i++) {
            // Each row's text comes from the adapter's view for that position, in list order.
            names.add(((TextView) countries.getAdapter().getView(i, null, countries)).getText().toString());
        }
        assertEquals(List.of("Germany", "Spain", "France", "Mexico", "Netherlands", "Sweden", "Luxembourg"), names);
        // Index 1 is Spain, which offers only Spanish; the idle lets the language spinner refill
        // before it is read.
        countries.setSelection(1);
        AppDriver.idle(200);
        Spinner languages = chooser.findViewById(R.id.languageSpinner);
        assertEquals(1, languages.getCount());
        assertEquals("Spanish", ((TextView) languages.getAdapter().getView(0, null, languages)).getText().toString());
        chooser.findViewById(R.id.allSetButton).performClick();

        // Spain with Spanish gives the code es_ES.
        assertEquals("es_ES", model.getLanguage());
        Store store = new Store();
        // A second connection reads es_ES back, so the choice was written to the store and not
        // only to memory.
        store.connect(chooser);
        store.disconnect();
        assertEquals("es_ES", store.language);
        assertTrue(chooser.isFinishing());
        assertTrue(next() instanceof LanguageSetActivity);
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        assertEquals(new Locale("es", "ES"), main.getResources().getConfiguration().locale);
        // The first start waits up to a minute for the download to finish.
        assertTrue(AppDriver.waitFor(app::downloaded, 60_000));
    }

    @Test
    public void storedLanguageSkipsChooserUnlessBackOnSplash() throws Exception {
        model.setLanguage("de_DE");
        Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Back on the splash finishes it; the 3 s wait then sees no activity start.
        splash.onBackPressed();
        assertFalse(AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000));
        assertTrue(splash.isFinishing());

        List<Class<?>> screens = new ArrayList<>();
        // onScreen records each screen the driver shows, so the list gives the order of activities
        // on a normal start.
        app.onScreen = a -> screens.add(a.getClass());
        app.start(null);
        // With de_DE stored, no LanguageChooserActivity comes between the splash and
        // LanguageSetActivity.
        assertEquals(List.of(StartActivity.class, LanguageSetActivity.class, MainActivity.class), screens);
    }

    @Test
    public void overlayFromMenuClosesOnBack() throws Exception {
        model.setLanguage("de_DE");
        MainActivity main = app.start(null);
        // The nav button opens the menu, whose disclaimer button then sets the DISCLAIMER overlay.
        main.findViewById(R.id.mainNavRaute).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainNav).findViewWithTag("mainMenu").getVisibility());
        main.findViewById(R.id.disclaimerButton).performClick();
        AppDriver.idle(1000);
        assertEquals(AppModel.Overlay.DISCLAIMER, model.overlay.get());
        assertNotNull(find(main.getWindow().getDecorView(), DisclaimerOverlay.class));
        // The first back only closes the overlay: the model's overlay returns to null and the
        // overlay view is gone.
        main.onBackPressed();
        AppDriver.idle(1000);
        assertNull(model.overlay.get());
        assertNull(find(main.getWindow().getDecorView(), DisclaimerOverlay.class));

        // With no overlay open, a second back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Idles until the app starts an activity and moves to it. */
    private Activity next() throws Exception {
        // Polls follow every 100 ms for up to 10 s; on timeout it returns null, which fails the
        // callers' instanceof checks.
        long end = System.currentTimeMillis() + 10_000;
        Activity a;
        while ((a = app.follow()) == null && System.currentTimeMillis() < end) {
            AppDriver.idle(100);
        }
        return a;
    }
}
