/*
 * Drives the whole app through AppDriver to the dealer search on the de market, then checks a
 * search by city, a search by simulated location, the error display and the dial, mail and map
 * intents the pages send. Each test calls open, which finds the search and result pages by walking
 * up from known views. search types a query, and rows and markers read the results back. One test
 * parses a dealer XML snippet directly.
 */
package de.cydafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import de.cydafen.app.model.DealerModel;
import de.cydafen.app.overlays.DealerSearchPage;
import de.cydafen.app.overlays.DealerSearchResultPage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

/** Dealer search from the main menu: by city and location; errors; contact intents. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class DealerTest {
    private AppDriver app;
    private Activity main;
    private DealerSearchPage search;
    private DealerSearchResultPage result;


    /** Ends the main screen, whose bindings on the shared model would outlive the test. */
    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /** Starts the app on the de market (with a dialer when calls) and opens the dealer search from the menu. */
    private void open(boolean calls) throws Exception {
        // The dialer is registered before the app starts, so the pages can see it from their first
        // layout; the city search test, which has no dialer, expects the call buttons to be
        // hidden.
        if (calls) handle(Intent.ACTION_DIAL, "tel");
        app = new AppDriver();
        main = app.start("de");
        main.findViewById(R.id.mainNavRaute).performClick();
        main.findViewById(R.id.mainNav).findViewWithTag("mainMenu").findViewById(R.id.dealerButton).performClick();
        AppDriver.idle(1000);
        search = up(main.findViewById(R.id.zipInput), DealerSearchPage.class);
        result = up(main.findViewById(R.id.listView), DealerSearchResultPage.class);
    }

    /**
     * Registers an activity of another package that accepts the action with the given data scheme
     * in the default category, so the shadow package manager resolves such intents to it.
     */
    private static void handle(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName other = new ComponentName("other.app", "other.app.A" + scheme);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(other);
        pm.addIntentFilterForActivity(other, filter);
    }

    private void search(String text) {
        ((EditText) search.findViewById(R.id.zipInput)).setText(text);
        search.findViewById(R.id.searchButton).performClick();
        AppDriver.idle(100);
        // Waits up to 5 s of real time for the latest dialog to close, then idles 1 s so the
        // results can lay out.
        AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        AppDriver.idle(1000);
    }

    /** The shown result rows as "num name". */
    private List<String> rows() {
        List<String> r = new ArrayList<>();
        RecyclerView list = result.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only the first line of each row's text is kept, so a row reads as its number and
            // name, such as "1. Autohaus Mitte".
            r.add(((TextView) row.findViewById(R.id.txNum)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tx)).getText().toString().split("\n")[0]);
        }
        return r;
    }

    /**
     * Collects the titles of the markers on the result page's map, in the map's order.
     */
    private List<String> markers() {
        List<String> r = new ArrayList<>();
        for (Marker m : ((MapView) result.findViewById(R.id.map)).getMap().getMarkers()) r.add(m.getTitle());
        return r;
    }

    @Test
    public void searchByCityListsDealersOnListAndMap() throws Exception {
        open(false);
        search("Berlin");
        // The two Berlin dealers are numbered in list order and shown as markers with the same
        // names.
        assertEquals(List.of("1. Autohaus Mitte", "2. Autohaus Spree"), rows());
        assertEquals(List.of("Autohaus Mitte", "Autohaus Spree"), markers());
        // With no dialer, both the row's call button and the service line's call button are gone.
        assertEquals(View.GONE, result.findViewById(R.id.listView).findViewById(R.id.callButton).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.callButton).getVisibility());
    }

    @Test
    public void searchByLocationListsNearestFirst() throws Exception {
        open(false);
        search.findViewById(R.id.localizeButton).performClick();
        // With no location known yet, the first press only shows a toast.
        assertEquals("location could not be found", ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.55);
        here.setLongitude(10.0);
        // A fix at 53.55 N, 10.0 E goes to the shadow location manager, and the second press
        // searches around it.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppDriver.idle(200);
        search.findViewById(R.id.localizeButton).performClick();
        AppDriver.waitFor(() -> !rows().isEmpty(), 5000);
        // Only the first two rows are checked for nearest-first order, while all six dealers get
        // markers.
        assertEquals(List.of("1. Autohaus Hafen", "2. Autohaus Alster"), rows().subList(0, 2));
        assertEquals(6, markers().size());
    }

    @Test
    public void tooShortOrUnknownInputShowsError() throws Exception {
        open(false);
        EditText input = search.findViewById(R.id.zipInput);
        String error = main.getString(R.string.info_dealer_error);
        // A single letter and an unknown place must both set the same error on the input and the
        // headline, and leave the list empty.
        for (String text : new String[] {"B", "Nowhere"}) {
            input.setText(text);
            search.findViewById(R.id.searchButton).performClick();
            // The error can appear after the click returns, so it is polled for up to 5 s.
            AppDriver.waitFor(() -> input.getError() != null, 5000);
            assertEquals(error, String.valueOf(input.getError()));
            assertEquals(error, ((TextView) search.findViewById(R.id.zipHeadline)).getText().toString());
            assertTrue(rows().isEmpty());
        }
    }

    @Test
    public void callMailDirectionsAndServiceLine() throws Exception {
        open(true);
        handle(Intent.ACTION_VIEW, "geo");
        ShadowApplication sys = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals("Service line", ((TextView) search.findViewById(R.id.serviceLineHeadline)).getText().toString());
        search.findViewById(R.id.callButton).performClick();
        // Each getNextStartedActivity call takes one queued intent, so the asserts read the
        // intents in the order the buttons were pressed.
        assertEquals("tel:+49 800 1234567", sys.getNextStartedActivity().getData().toString());
        search.findViewById(R.id.emailButton).performClick();
        assertEquals("service@de.example", sys.getNextStartedActivity().getData().getSchemeSpecificPart());
        search("Hamburg");
        // The row at index 1 is the second Hamburg dealer, whose phone, mail and coordinates the
        // next asserts check.
        View row = ((RecyclerView) result.findViewById(R.id.listView)).getChildAt(1);
        row.findViewById(R.id.callButton).performClick();
        Intent call = sys.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+49 40 3334445", call.getData().toString());
        row.findViewById(R.id.emailButton).performClick();
        Intent mail = sys.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("alster@dealer.example", mail.getData().getSchemeSpecificPart());
        row.findViewById(R.id.directionsButton).performClick();
        // The directions intent puts the coordinates and the name in the q parameter of a geo URI
        // centred on 0,0.
        assertEquals("geo:0,0?q=53.573,10.016 (Autohaus Alster)", sys.getNextStartedActivity().getData().toString());
        assertNull(sys.getNextStartedActivity());
    }

    @Test
    public void indentedDealerXmlFillsTheFields() throws Exception {
        // The XML is indented and nests latitude inside mapcoordinate, so the whitespace text
        // between elements must not break the field reads.
        String xml = "<partner>\n  <name>Autohaus Mitte</name>\n  <mapcoordinate>\n    <latitude>52.52</latitude>\n"
                + "  </mapcoordinate>\n</partner>";
        DealerModel dealer = new DealerModel();
        dealer.updateFrom(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement());
        assertEquals("Autohaus Mitte", dealer.name);
        assertEquals(52.52, dealer.latitude, 0);
    }

    /**
     * Walks up the parent chain from v until it finds a view of the type. Each parent is cast to
     * View and the walk has no stop at the root, so the type must be one of v's ancestors.
     */
    private static <T> T up(View v, Class<T> type) {
        while (!type.isInstance(v)) v = (View) v.getParent();
        return type.cast(v);
    }
}
