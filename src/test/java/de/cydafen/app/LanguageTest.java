/*
 * Opens the language overlay from the main menu before each test, then drives it in two ways. One
 * test enters a dealer activation code that is rejected and then one that is accepted. The other
 * changes the country, which restarts the activity in the new locale and market. Results are read
 * from the shared AppModel singleton, the key-value store and the Robolectric shadows of toasts
 * and activities.
 */
package de.cydafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import de.belvivel.kvdbmodel.KVStore;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.overlays.LanguageOverlay;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The language overlay from the main menu: dealer activation by code, and a change of language and market. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class LanguageTest {
    private AppDriver app;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        main = app.start("de");
        // Opens the menu first, then its language entry; the idle lets the overlay slide in.
        main.findViewById(R.id.mainNavRaute).performClick();
        menu(R.id.languageButton).performClick();
        AppDriver.idle(1000);
    }

    /**
     * Ends the main screen, whose bindings on the shared model would outlive the test, and leaves
     * the model on the de market for the tests that follow in this JVM.
     */
    @After
    public void tearDown() {
        app.stop();
    }

    private View menu(int id) {
        // Menu entries are looked up under the view tagged mainMenu inside the navigation.
        return main.findViewById(R.id.mainNav).findViewWithTag("mainMenu").findViewById(id);
    }

    private View overlay(Class<? extends View> type) {
        // Walks up the parents of the all-set button until one has the requested type, so the
        // overlay is found without an id of its own.
        View v = main.findViewById(R.id.allSetButton);
        while (!type.isInstance(v)) v = (View) v.getParent();
        return v;
    }

    private static boolean hasDealerCar() {
        for (CarColorPackModel c : AppModel.instance.cars.colorPacks) {
            // The dealer car has uid ext5 and is absent from the catalogue until activation
            // downloads it.
            if (c.uid.equals("ext5")) return true;
        }
        return false;
    }

    @Test
    public void dealerCodeActivatesDealerModeAndDownloadsDealerCars() {
        assertFalse(hasDealerCar());
        overlay(LanguageOverlay.class).findViewById(R.id.dealerButton).performClick();
        AppDriver.idle(1000);
        // With activity checking on, starting an intent that no activity resolves throws; the
        // no-code button then ends in a toast starting with error.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.noCode).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error"));
        EditText input = main.findViewById(R.id.activationInput);
        input.setText("0000");
        main.findViewById(R.id.loadButton).performClick();
        AppDriver.idle(3000);
        // The rejected code leaves the activation overlay open, with a download error on the input
        // and no dealer state or dealer car.
        assertEquals(main.getString(R.string.info_dlfull_err), String.valueOf(input.getError()));
        assertEquals(AppModel.Overlay.DEALER_ACTIVATION, AppModel.instance.overlay.get());
        assertFalse(AppModel.instance.isDealer());
        assertFalse(hasDealerCar());

        input.setText("1234");
        main.findViewById(R.id.loadButton).performClick();
        // The accepted code downloads in the background, so the dealer car is polled for up to 30
        // s.
        assertTrue(AppDriver.waitFor(LanguageTest::hasDealerCar, 30_000));
        assertEquals(null, AppModel.instance.overlay.get());
        assertTrue(AppModel.instance.isDealer());
        // Dealer mode is stored in the appkvstore table under key dealer as the string true.
        try (Cursor c = KVStore.get().rawQuery("SELECT vv FROM appkvstore WHERE _id='dealer'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("true", c.getString(0));
        }
        assertEquals(View.GONE, menu(R.id.dealerButton).getVisibility());
    }

    @Test
    public void languageChangeRestartsInNewLocaleAndMarket() {
        Spinner countries = main.findViewById(R.id.countrySpinner);
        // Selects the spinner position of the country whose code is es.
        countries.setSelection(AppModel.instance.countries.indexOf(AppModel.instance.countries.stream()
                .filter(c -> c.code.equals("es")).findFirst().get()));
        AppDriver.idle(500);
        main.findViewById(R.id.allSetButton).performClick();
        // The language change recreates the activity, so the controller's activity differs from
        // main; the wait also covers the market switch and the finished download.
        assertTrue(AppDriver.waitFor(() -> app.controller.get() != main
                && "es".equals(AppModel.instance.getMarket().countryCode) && AppModel.instance.downloadFinished, 30_000));
        assertEquals(new Locale("es", "ES"), Locale.getDefault());
        assertEquals("es", app.controller.get().getResources().getConfiguration().locale.getLanguage());
        assertEquals("es_ES", AppModel.instance.getLanguage());
    }
}
