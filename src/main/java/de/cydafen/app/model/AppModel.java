/*
 * Holds app-wide state in one shared instance built on a key-value store base class. onConnected
 * loads the persisted values into fields: downloads, dealer flag, language, market, result cache
 * and deeplinks. The setters for market, deeplinks, result cache, dealer and language write both
 * the field and the store, so their getters only read memory and return defaults until onConnected
 * has run. Observable properties carry UI state such as the open overlay, background, selected
 * car, color and interiors, and the subjects carry one-off events. clear resets the selection
 * state and the car catalogue but leaves persisted values alone.
 */
package de.cydafen.app.model;

import android.content.Context;

import com.facebook.share.model.ShareContent;

import de.belvivel.bindings.properties.Property;
import de.belvivel.bindings.properties.collection.ListProperty;
import de.belvivel.kvdbmodel.KVDBModel;
import de.belvivel.log.Ln;
import de.cydafen.app.model.exterior.CarColorModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.overlays.ConnectivityOverlay;
import de.cydafen.app.overlays.DealerActivationOverlay;
import de.cydafen.app.overlays.DealerSearchOverlay;
import de.cydafen.app.overlays.DisclaimerOverlay;
import de.cydafen.app.overlays.DiscoverOverlay;
import de.cydafen.app.overlays.ExteriorFilterOverlay;
import de.cydafen.app.overlays.FaqOverlay;
import de.cydafen.app.overlays.IOverlay;
import de.cydafen.app.overlays.InteriorFilterOverlay;
import de.cydafen.app.overlays.LanguageOverlay;
import de.cydafen.app.overlays.NoMarkerFoundOverlay;
import de.cydafen.app.overlays.OnboardingOverlay;
import de.cydafen.app.overlays.SalesInfoOverlay;
import de.cydafen.app.overlays.ShareOverlay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import rx.subjects.PublishSubject;

public class AppModel extends KVDBModel {
    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only
     * instance.
     */
    public static final AppModel instance = new AppModel();

    private AppModel() {

    }
    public static final String DEALER_SEARCH_URL = "https://dealersearch.example/xml";
    /**
     * Layout measurements kept as static floats shared by all code; they read 0 until something
     * assigns them.
     */
    public static float overlayLeftSize;
    public static float overlayRightSize;
    public static float mainMenuWidth;
    public static float mainMenuDiff;
    public static float overlayDiff;
    public static float botMenuWidth;
    public static float botMenuDiff;

    public final ListProperty<DealerModel> dealerSearchResult = new ListProperty(new ArrayList<DealerModel>());
    /**
     * A set, so entries collapse by Download.equals, which compares downloadId only; it is loaded
     * in onConnected and written back to the store only by saveDownloads.
     */
    public final Set<Download> downloads = new HashSet<>();
    public final CarsModel cars = new CarsModel();
    public final ListProperty<CarColorPackModel> arCars = new ListProperty(new ArrayList<CarColorPackModel>());
    public final List<CountryModel> countries = new ArrayList<CountryModel>();
    public final Property<Boolean> dealer = Property.create(false);
    public boolean downloadFinished;
    public boolean downloadStarted = false;
    public boolean canMakeCalls;
    public String salesInfoType;

    public int nomarkerclickawaycount=0;

    // caches
    private String languageIso;
    private MarketModel market;
    private String resultCache;
    private final List<DeeplinkModel> deeplinks = new ArrayList<>();
    public long overlayLastChanged;
    public boolean chosen = false;

    /**
     * The overlay currently shown, or null when none is shown; clear sets it back to null.
     */
    public final Property<Overlay> overlay = Property.create();
    public final Property<BG> bg = Property.create(BG.EXTERIOR);

    public final Property<Boolean> augmented = Property.create(true);
    public final Property<Boolean> noMarkerOverlayAnswered = Property.create(false);

    public final Property<CarViewModel> selectedModel = Property.create();
    public final Property<CarColorModel> selectedColor = Property.create();
    public final ListProperty<InteriorModel> selectedInteriors = new ListProperty(new ArrayList<InteriorModel>());

    public final Property<CarColorPackModel> currentExterior = Property.create();

    /**
     * Payload-free event streams; as PublishSubjects they deliver only emissions made after a
     * subscriber subscribes.
     */
    public final PublishSubject<Void> startDownload = PublishSubject.create();
    public final PublishSubject<Void> restart = PublishSubject.create();
    public final PublishSubject<Void> takePicture = PublishSubject.create();
    public final Property<String> pictureTaken = Property.create();
    public final PublishSubject<ShareContent> fbshare = PublishSubject.create();
    public final Property<InfoModel> info = Property.create();

    /**
     * Loads persisted state into memory.
     */
    @Override
    protected void onConnected(Context context) {
        // Cleared first so that downloads held in memory but absent from the store are dropped on
        // reconnect.
        downloads.clear();
        downloads.addAll(this.setGet("downloads", Download.class));
        Ln.d("got already " + downloads.size() + " downloads ");
        // Rebuilt from a fixed list on every connect, cleared first so entries are not duplicated.
        // Each createSimple call makes one language whose iso is the language code, an underscore
        // and the upper-cased country code, e.g. ("mx", "es") gives "es_MX".
        countries.clear();
        countries.add(CountryModel.createSimple("de","de","Germany","German"));
        countries.add(CountryModel.createSimple("es","es","Spain","Spanish"));
        countries.add(CountryModel.createSimple("fr","fr","France","French"));
        countries.add(CountryModel.createSimple("mx","es","Mexico","Spanish (Mexico)"));
        countries.add(CountryModel.createSimple("nl","nl","Netherlands","Dutch"));
        countries.add(CountryModel.createSimple("se","sv","Sweden","Swedish"));
        countries.add(CountryModel.createSimple("lu","de","Luxembourg","French"));


        // Dealer falls back to false and language to null when their keys are absent.
        dealer.set(this.getBoolean("dealer", false));
        languageIso = this.getString("language", null);
        market = this.get("market", MarketModel.class);

        resultCache = this.getString("resultCache",null);
        deeplinks.clear();
        // Cleared before reloading so that a reconnect replaces the cached list instead of
        // appending to it.
        deeplinks.addAll(this.listGet("deeplinks", DeeplinkModel.class));
    }

    /**
     * Reads the store directly on each call rather than through a cached field.
     */
    public boolean getShownOnboarding(){
        return this.getBoolean("shownOnboarding",false);
    }

    public void setShownOnboarding(boolean value) {
        this.put("shownOnboarding",value);
    }

    public void saveDownloads(){
        this.put("downloads",downloads);
    }

    public void setMarket(MarketModel m){
        this.market = m;
        this.put("market", market);
    }

    public void setDeepLinks(List<DeeplinkModel> deeplinks){
        // Copies the argument first, so later changes to the caller's list reach neither the cache
        // nor the stored value. The AppModel.this prefix picks the field over this same-named
        // parameter.
        deeplinks = new ArrayList<>(deeplinks);
        AppModel.this.deeplinks.clear();
        AppModel.this.deeplinks.addAll(deeplinks);
        AppModel.this.put("deeplinks", deeplinks);
    }

    /**
     * Returns the cached list itself, so changes made through it alter memory but are not
     * persisted.
     */
    public List<DeeplinkModel> getDeeplinks() {
        return deeplinks;
    }

    public void setResultCache(String cache){
        this.put("resultCache", cache);
        resultCache = cache;
    }

    public String getResultCache(){
       return this.resultCache;

    }

    public MarketModel getMarket(){
        return this.market;
    }

    public void setDealer(boolean b){
        dealer.set(b);
        this.put("dealer", b);
    }

    public boolean isDealer(){
        return dealer.get();
    }

    public void setLanguage(String iso){
        this.languageIso = iso;
        this.put("language", iso);
    }

    /**
     * Derives a lower-case country code. With no language chosen, or one without an underscore, it
     * uses the device locale's country. Otherwise it takes the second underscore-separated part,
     * e.g. "es_MX" gives "mx".
     */
    public String getCountry(){

        String s = null;
        if (getLanguage() == null){
           s = Locale.getDefault().getCountry().toLowerCase();
        } else {
            //country is language + _ + country , mostly if != default
            String[] ll = getLanguage().split("_");
            if (ll.length < 2){
                s = Locale.getDefault().getCountry().toLowerCase();
            } else{
                s = ll[1].toLowerCase();
            }
        }
        return s;
    }

    public String getLanguage(){
        return this.languageIso;
    }

    /**
     * Leaves countries, downloads and stored settings as they are. cars.clear empties models and
     * view models but not interiors or color packs.
     */
    public void clear() {
        Ln.d("initializing model to default values");
        overlay.set(null);
        bg.set(BG.EXTERIOR);
        selectedModel.set(null);
        selectedColor.set(null);
        selectedInteriors.clear();
        arCars.clear();
        chosen = false;

        cars.clear();

    }

    /**
     * Each background constant carries a fixed trackName string.
     */
    public enum BG{
        EXTERIOR("1_0_Exterior"), INTERIOR("2_0_Interior");
        public final String trackName;

        private BG(String trackName){
            this.trackName = trackName;
        }
    }

    /**
     * Pairs each overlay constant with the IOverlay class kept in fragment.
     */
    public enum Overlay {
        EXTERIOR(ExteriorFilterOverlay.class),
        INTERIOR(InteriorFilterOverlay.class),
        DEALER(DealerSearchOverlay.class),
        DISCLAIMER(DisclaimerOverlay.class),
        CONNECTIVITY(ConnectivityOverlay.class),
        FAQ(FaqOverlay.class),
        LANGUAGE(LanguageOverlay.class),
        DEALER_ACTIVATION(DealerActivationOverlay.class),
        SHARE(ShareOverlay.class),
        DISCOVER(DiscoverOverlay.class),
        NO_MARKER_FOUND(NoMarkerFoundOverlay.class),
        MORE_INFO(SalesInfoOverlay.class),
        ONBOARDING(OnboardingOverlay.class);
        
        public final Class<? extends IOverlay> fragment;

        private Overlay(Class<? extends IOverlay> fragment) {
            this.fragment = fragment;
        }
    }
}
