/*
 * Robolectric tests of the sales info overlay. Each test starts the app with "de" through
 * AppDriver, sets the model's sales info type and opens the MORE_INFO overlay. It then checks the
 * headline, the ordered texts under the stuff container and what each button hands on. The model
 * is the shared AppModel.instance, so each test sets the flags it relies on, such as the dealer
 * flag, itself. Button taps are read back through OverlaysTest.started as the intent the tap
 * launched.
 */
package de.cydafen.app;

import static de.cydafen.app.AppDriver.find;
import static de.cydafen.app.OverlaysTest.started;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.belvivel.kvdbmodel.KVDBModel;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.MarketModel;
import de.cydafen.app.overlays.SalesInfoOverlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sales info of a car, with its test-drive, dealer and configurator buttons. */
@RunWith(RobolectricTestRunner.class)
public class SalesInfoTest {
    /**
     * The one shared model; open() drives the overlay by writing to it, and the tests read the
     * overlay state back from it.
     */
    final AppModel model = AppModel.instance;
    AppDriver app;
    MainActivity main;

    /** A second model on the app's store, as after a restart. */
    static class Store extends KVDBModel {
        /**
         * Filled in onConnected from the "market" key, so it holds what the app stored under that
         * key.
         */
        MarketModel market;

        @Override
        protected void onConnected(Context context) {
            market = get("market", MarketModel.class);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        main = app.start("de");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The type is set before the overlay switches, so it is in place when the overlay opens; the
     * one-second idle lets the overlay be laid out before it is looked up under the decor view.
     */
    private SalesInfoOverlay open(String type) {
        model.salesInfoType = type;
        model.overlay.set(AppModel.Overlay.MORE_INFO);
        AppDriver.idle(1000);
        return find(main.getWindow().getDecorView(), SalesInfoOverlay.class);
    }

    /** The texts of the views under v, in order. */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // Depth-first with the parent before its children, so the list follows layout order; for a
        // plain View the loop condition fails at once and the recursion ends.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Clicks the view with that id under v and returns what started() reports, the intent that the
     * click launched.
     */
    private static Intent tapFor(View v, int id) {
        v.findViewById(id).performClick();
        return started();
    }

    @Test
    public void salesInfoShowsItsCarAndTheButtonsHandOn() throws Exception {
        SalesInfoOverlay si = open("1_1_1");
        assertEquals("Model 1 hatchback", ((TextView) si.findViewById(R.id.txHeadline)).getText().toString());
        assertEquals("Reference trim", ((TextView) si.findViewById(R.id.subline)).getText().toString());
        // Section titles alternate with their copy strings, and the legal copy is followed by the
        // shared legal appendix string.
        assertEquals(List.of("Design", main.getString(R.string.si_1_1_1_sub_cpy_1), "Comfort", main.getString(R.string.si_1_1_1_sub_cpy_2),
                "Features", main.getString(R.string.si_1_1_1_features_cpy),
                "Legal notes", main.getString(R.string.si_1_1_1_legal_cpy), main.getString(R.string.si_legal_appendix)),
                texts(si.findViewById(R.id.stuff), new ArrayList<>()));

        String testDrive = "https://www.example.com/de/testdrive";
        assertEquals(testDrive, tapFor(si, R.id.driveButton).getDataString());
        assertEquals("https://www.example.com/de/configurator", tapFor(si, R.id.configuratorButton).getDataString());

        // after a restart the market comes from the store
        Store store = new Store();
        // Connecting and then disconnecting loads the stored market into store.market; setting it
        // on the model checks that a reloaded market still gives the same drive link.
        store.connect(main);
        store.disconnect();
        model.setMarket(store.market);
        assertEquals(testDrive, tapFor(si, R.id.driveButton).getDataString());

        // The dealer button starts no activity here; it switches the model to the DEALER overlay.
        si.findViewById(R.id.dealerButton).performClick();
        assertEquals(AppModel.Overlay.DEALER, model.overlay.get());
    }

    @Test
    public void bulletsFollowTheLastSectionDealersGetNoDriveAndNoTokenOpensTheDealerFinder() throws Exception {
        // In dealer mode the test-drive and dealer buttons are hidden, while the configurator
        // stays.
        model.setDealer(true);
        SalesInfoOverlay si = open("1_2_3");
        List<String> shown = texts(si.findViewById(R.id.stuff), new ArrayList<>());
        // indexOf finds the first Connect; the next four texts prove the two bullets sit after
        // that title and before Features.
        int connect = shown.indexOf("Connect");
        assertEquals(List.of("Connect", "Phone mirroring on the touch screen", "Wireless phone charger", "Features"),
                shown.subList(connect, connect + 4));
        assertFalse(si.findViewById(R.id.driveButton).isShown());
        assertFalse(si.findViewById(R.id.dealerButton).isShown());
        assertTrue(si.findViewById(R.id.configuratorButton).isShown());

        model.setDealer(false);
        // The overlay is cleared and the app idles, so open() below switches the overlay anew for
        // the new type.
        model.overlay.set(null);
        AppDriver.idle(1000);
        // With no dealer-finder token, the dealer button opens the dealers web page instead of the
        // DEALER overlay, and the overlay stays MORE_INFO.
        model.getMarket().dealerFindApiToken = null;
        // Type 9_9_9 yields no sections, so the list under stuff is empty.
        si = open("9_9_9");
        assertEquals(List.of(), texts(si.findViewById(R.id.stuff), new ArrayList<>()));
        assertEquals("https://www.example.com/de/dealers", tapFor(si, R.id.dealerButton).getDataString());
        assertEquals(AppModel.Overlay.MORE_INFO, model.overlay.get());
    }
}
