/*
 * Drives the exterior and interior filter overlays of a running main activity through Robolectric
 * and checks what they write to the shared AppModel singleton: the AR car list, the selected
 * model, colour and interiors, and the open overlay. Each test starts a fresh activity through
 * AppDriver and stops it afterwards, while all tests share the one model instance. The helpers
 * click a view by id and then idle so animations settle, and read TextView text with whitespace
 * normalised. They also map arCars to global pack ids, so results compare as plain integer lists.
 */
package de.cydafen.app;

import static de.cydafen.app.AppDriver.find;
import static de.cydafen.app.AppDriver.idle;
import static de.cydafen.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.belvivel.bindings.properties.collection.ListProperty;
import de.belvivel.ui.Const;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.exterior.CarBodyModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.model.exterior.CarModel;
import de.cydafen.app.model.exterior.CarTrimModel;
import de.cydafen.app.model.vo.ExteriorVO2;
import de.cydafen.app.overlays.ExteriorFilterOverlay;
import de.cydafen.app.overlays.InteriorFilterOverlay;
import de.cydafen.app.view.BotSlider;
import de.cydafen.app.view.ChooseBodyColorView;
import de.cydafen.app.view.ChooseColorPackView;
import de.cydafen.app.view.ChooseFavView;
import de.cydafen.app.view.ChooseModelView;
import de.cydafen.app.view.ColorPicker;
import de.cydafen.app.view.ColorView;
import de.cydafen.app.view.ColorViewModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The exterior and interior filters driven from the bottom menu, on the stub catalogue: Alto (5 doors
 * Style: Red with packs 1 Standard and 2 Black roof, White 3; Estate FR: Blue 4) and the Connect range
 * (Brisa: 6, 7); pack 1 is the only favourite; Style has two interiors, FR one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class FilterTest {
    /**
     * The singleton the activity binds to; tests read it directly to see the outcome of each UI
     * step.
     */
    private final AppModel model = AppModel.instance;
    private MainActivity main;
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // Every test begins on a freshly started main activity and reaches the overlays only
        // through its views.
        main = app.start("de");
    }

    @After
    public void end() {
        // Stops what start launched; JUnit runs this even when the test failed.
        app.stop();
    }

    @Test
    public void chooseModelBodyColourAndPackLoadsItInAr() {
        ExteriorFilterOverlay ov = openExterior();
        ChooseModelView models = find(ov, ChooseModelView.class);
        // The model pager opens on the first model, Alto.
        assertEquals("Alto", text(models, R.id.txHeadline));
        click(models, R.id.chooseButton);
        ChooseBodyColorView bodies = find(ov, ChooseBodyColorView.class);
        // After Alto is chosen, the body page lists only that model, and its edition list names
        // the bodies in catalogue order, Estate first.
        assertEquals(List.of("Alto"), texts(bodies.findViewById(R.id.modelList)));
        ViewGroup editions = bodies.findViewById(R.id.editionList);
        assertEquals(List.of("Estate", "/ 5 doors"), texts(editions));
        // Estate is preselected with its only colour, Blue; clicking the second edition, 5 doors,
        // switches to that body's first colour, Red.
        assertEquals("Blue", text(bodies, R.id.colorName));
        editions.getChildAt(1).performClick();
        assertEquals("Red", text(bodies, R.id.colorName));
        click(bodies, R.id.chooseButton);
        ChooseColorPackView packs = find(ov, ChooseColorPackView.class);
        ViewPager pager = packs.findViewById(R.id.viewPager);
        // The pager position is taken modulo the pack count, 2 here, to give the data index, so 0
        // means the first pack, Standard.
        assertEquals(0, pager.getCurrentItem() % 2);
        assertEquals("Standard", text(packs, R.id.txHeadline));
        // Swiping back from the first pack wraps around to the last.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        // Lets the page change finish before the headline is read.
        idle(600);
        assertEquals("Black roof", text(packs, R.id.txHeadline));
        click(packs, R.id.chooseButton);
        // Choosing a pack closes the overlay and puts only that pack, global id 2, into arCars.
        assertNull(model.overlay.get());
        assertEquals(List.of(2), ids(model.arCars));
        // The AR view loads asynchronously, so the debug text is polled for up to 5 s until it
        // names the chosen car followed by loaded.
        assertTrue(waitFor(() -> text(root(), R.id.debugText).equals(model.arCars.get(0).fullName() + " loaded"), 5000));
    }

    @Test
    public void viewInArPutsTheMatchingPacksInArCars() {
        // From the model page, View in AR takes every pack of every model: Alto's 1 to 4 and
        // Brisa's 6 and 7.
        click(find(openExterior(), ChooseModelView.class), R.id.viewARButton);
        assertEquals(List.of(1, 2, 3, 4, 6, 7), ids(model.arCars));
        ExteriorFilterOverlay ov = openExterior();
        click(find(ov, ChooseModelView.class), R.id.chooseButton);
        // From the body page the list narrows to the chosen model's packs, 1 to 4.
        click(find(ov, ChooseBodyColorView.class), R.id.viewARButton);
        assertEquals(List.of(1, 2, 3, 4), ids(model.arCars));
        ov = openExterior();
        click(find(ov, ChooseModelView.class), R.id.chooseButton);
        ((ViewGroup) ov.findViewById(R.id.editionList)).getChildAt(1).performClick();
        // With 5 doors picked its first colour, Red, is selected, so the pack page's View in AR
        // leaves just Red's packs 1 and 2.
        click(find(ov, ChooseBodyColorView.class), R.id.chooseButton);
        click(find(ov, ChooseColorPackView.class), R.id.viewARButton);
        assertEquals(List.of(1, 2), ids(model.arCars));
        assertNull(model.overlay.get());
    }

    @Test
    public void favouritesOfferHighlightedPacksAndBackClosesThemFirst() {
        ExteriorFilterOverlay ov = openExterior();
        ChooseFavView favs = find(ov, ChooseFavView.class);
        // The favourites page lies over the model page; pack 1 is the sole favourite, so its pager
        // has one page, headed with its model name.
        click(ov, R.id.favButton);
        assertTrue(favs.isShown());
        assertEquals(1, favs.<ViewPager>findViewById(R.id.viewPager).getAdapter().getCount());
        assertEquals("Alto", text(favs, R.id.txHeadline));
        // Back first hides the favourites and shows the model page again while the exterior
        // overlay stays open.
        main.onBackPressed();
        assertEquals(AppModel.Overlay.EXTERIOR, model.overlay.get());
        assertTrue(!favs.isShown() && find(ov, ChooseModelView.class).isShown());
        click(ov, R.id.favButton);
        // Choosing the favourite puts just pack 1 into arCars and closes the overlay.
        click(favs, R.id.chooseButton);
        assertEquals(List.of(1), ids(model.arCars));
        assertNull(model.overlay.get());
    }

    @Test
    public void interiorFilterChoosesAnInteriorOrExplainsThereIsOne() {
        // Slides to the interior page, which swaps the bottom menu to show the interior filter
        // button.
        main.findViewById(R.id.botleft).performClick();
        idle(600);
        assertEquals(AppModel.BG.INTERIOR, model.bg.get());
        click(root(), R.id.filterInteriorButton);
        InteriorFilterOverlay ov = find(root(), InteriorFilterOverlay.class);
        ColorPicker picker = find(ov, ColorPicker.class);
        // The current exterior, pack 1 of Style, has two interiors, one stripe each.
        assertEquals(2, picker.getChildCount());
        View beige = picker.getChildAt(1);
        // Two taps on the same stripe, each followed by idling, end with exactly one selected
        // interior, Beige, and the overlay closed.
        tap(picker, beige);
        idle(600);
        tap(picker, beige);
        idle(600);
        assertEquals(1, model.selectedInteriors.size());
        assertEquals("Beige", model.selectedInteriors.get(0).color.name);
        assertNull(model.overlay.get());

        // Pack 4 is Estate FR, which has a single interior, so the filter button shows an alert
        // instead of opening an overlay.
        model.currentExterior.set(model.cars.colorPacks.stream().filter(p -> p.globalId == 4).findAny().get());
        click(root(), R.id.filterInteriorButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.cta_swipe_int_no_colors), shadowOf(dialog).getMessage().toString());
        assertNull(model.overlay.get());
    }

    /** Given its stripes again, the picker preselects the first one and publishes nothing. */
    @Test
    public void interiorPickerGivenItsStripesAgainSelectsNothing() {
        main.findViewById(R.id.botleft).performClick();
        idle(600);
        click(root(), R.id.filterInteriorButton);
        ColorPicker picker = find(find(root(), InteriorFilterOverlay.class), ColorPicker.class);
        List<ColorViewModel> stripes = new ArrayList<>();
        // Collects each stripe's colour model in order, so setModel receives the list the picker
        // already shows.
        for (int i = 0; i < picker.getChildCount(); i++) stripes.add(((ColorView) picker.getChildAt(i)).getColor());
        picker.setModel(stripes);
        idle(600);
        // The overlay is still open, so handing the picker its own stripes selected no interior.
        assertEquals(AppModel.Overlay.INTERIOR, model.overlay.get());
    }

    /** Swiping past the last model comes back to the first; a tap on the centred page picks its data index. */
    @Test
    public void modelPagerWrapsAroundAndTapPicksTheCentredModel() {
        ChooseModelView models = find(openExterior(), ChooseModelView.class);
        ViewPager pager = models.findViewById(R.id.viewPager);
        // The pager may start at a position other than 0, so steps are taken relative to it: one
        // step right shows the Connect range heading, two steps wrap back to Alto.
        int start = pager.getCurrentItem();
        pager.setCurrentItem(start + 1);
        idle(600);
        assertEquals(main.getString(R.string.filter_connect_range), text(models, R.id.txHeadline));
        pager.setCurrentItem(start + 2);
        idle(600);
        assertEquals("Alto", text(models, R.id.txHeadline));
        View centre = null;
        // Finds the page whose image is tagged with the first view model, Alto, and clicks every
        // other page, none of which may select a model.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.img).getTag() == model.cars.viewModels.get(0)) centre = page;
            else page.performClick();
        }
        assertNull(model.selectedModel.get());
        centre.performClick();
        assertEquals(model.cars.viewModels.get(0), model.selectedModel.get());
    }

    /** Bottom zone i goes to page i, taking the shown model (and colour) along; back steps back, then closes. */
    @Test
    public void sliderZonesAndBackStepThroughThePages() {
        ExteriorFilterOverlay ov = openExterior();
        View models = find(ov, ChooseModelView.class);
        // The tap zones are the first child of the slider's parent; zone i leads to page i.
        ViewGroup zones = (ViewGroup) ((ViewGroup) find(ov, BotSlider.class).getParent()).getChildAt(0);
        zones.getChildAt(1).performClick();
        assertPage(models, 1);
        // Going to page 1 selects the shown model, Alto, but no colour yet.
        assertEquals("Alto", model.selectedModel.get().name);
        assertNull(model.selectedColor.get());
        zones.getChildAt(0).performClick();
        assertPage(models, 0);
        zones.getChildAt(2).performClick();
        assertPage(models, 2);
        // Going to page 2 also selects the shown colour, the Estate's Blue.
        assertEquals("Blue", model.selectedColor.get().getColor().name);
        zones.getChildAt(1).performClick();
        assertPage(models, 1);
        zones.getChildAt(2).performClick();
        assertPage(models, 2);
        // Back steps one page at a time; only from page 0 does a further back close the overlay.
        main.onBackPressed();
        assertPage(models, 1);
        main.onBackPressed();
        assertPage(models, 0);
        assertEquals(AppModel.Overlay.EXTERIOR, model.overlay.get());
        main.onBackPressed();
        assertNull(model.overlay.get());
    }

    @Test
    public void carTreeGivesTheEntryAtEachIndex() {
        // Reads the catalogue tree by index: model id 1 is Alto, its body 1 is Estate, and body
        // 0's trim 0 is Style, whose colour 1 is White and whose colour 0 has Black roof as pack
        // 1.
        CarModel alto = model.cars.modelsMap.get(1);
        assertEquals("Estate", alto.bodyAtIndex(1).getName());
        CarTrimModel style = alto.bodyAtIndex(0).trimAtIndex(0);
        assertEquals("White", style.colorAtIndex(1).getColor().name);
        assertEquals("Black roof", style.colorAtIndex(0).colorPackAtIndex(1).getName());
        CarBodyModel body = new CarBodyModel(); // the catalogue has no body with two trims
        ExteriorVO2 second = new ExteriorVO2();
        // Two updates on a fresh body, the second with trim id 3, give it two trims, and index 1
        // returns the second one seen.
        second.trimId = 3;
        body.update(new ExteriorVO2());
        body.update(second);
        assertEquals(3, body.trimAtIndex(1).id);
    }

    private void assertPage(View models, int page) {
        // Waits 700 ms so the slide has finished before x is read.
        idle(700);
        // Each page is one screen wide and the model view slides left by that much, so page p puts
        // x at -p times screenWidth; with a width of 1280, page 2 sits at -2560, within 1 pixel.
        assertEquals(-page * Const.screenWidth, models.getX(), 1);
    }

    private ExteriorFilterOverlay openExterior() {
        // The filter button sits on the bottom menu; click also checks that it is shown.
        click(root(), R.id.filterCarsButton);
        return find(root(), ExteriorFilterOverlay.class);
    }

    private View root() {
        // The decor view spans the whole window, so both the overlays and the bottom menu can be
        // found from it.
        return main.getWindow().getDecorView();
    }

    private static List<Integer> ids(ListProperty<CarColorPackModel> packs) {
        List<Integer> l = new ArrayList<>();
        // Keeps the order of arCars, so the list assertions check order as well as content.
        for (int i = 0; i < packs.size(); i++) l.add(packs.get(i).globalId);
        return l;
    }

    private static void tap(View picker, View stripe) {
        // Hits the stripe's horizontal centre in picker coordinates at the picker's bottom edge;
        // down and up share one time and position.
        float x = stripe.getX() + stripe.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, picker.getHeight(), 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, picker.getHeight(), 0));
    }

    private static void click(View parent, int id) {
        View v = parent.findViewById(id);
        // Fails early on a hidden target, because performClick would still run the listener of a
        // hidden view.
        assertTrue(v.isShown());
        v.performClick();
        // 800 ms lets slide animations started by the click finish.
        idle(800);
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View v) {
        // Collapses whitespace runs, line breaks included, to single spaces and trims the ends, so
        // multi-line labels compare as one line.
        return ((TextView) v).getText().toString().replaceAll("\\s+", " ").trim();
    }

    private static List<String> texts(ViewGroup g) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) l.add(text(g.getChildAt(i)));
        return l;
    }
}
