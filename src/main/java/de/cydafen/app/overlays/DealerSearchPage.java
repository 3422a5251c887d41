/*
 * Shows a dealer search page that finds dealers either from the text typed into the box or from
 * the device's current location, and can offer call and email buttons for the market's service
 * line. Location comes from a GoogleApiClient: the client is built in init, connected in onCreate,
 * and from then on the latest fix is kept in lastLocation. Both search paths build a query URL and
 * pass it to load, which fetches an XML document with Ion. Each "partner" child of the document's
 * root becomes a DealerModel, and the list is emitted through gotResult. An empty result or any
 * failure goes to error(), which marks the input red instead.
 */
package de.cydafen.app.overlays;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.koushikdutta.ion.Ion;

import de.belvivel.log.Ln;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.DealerModel;
import de.cydafen.app.model.MarketModel;
import de.cydafen.app.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rx.subjects.PublishSubject;

public class DealerSearchPage extends FrameLayout implements IPage {

    /**
     * Built in init but only connected in onCreate; it is disconnected either in onDestroy or in
     * onConnected if the page was destroyed first.
     */
    private GoogleApiClient apiClient;
    /**
     * Emits only non-empty lists, one per successful load; failed or empty searches never reach
     * subscribers.
     */
    public final PublishSubject<List<DealerModel>> gotResult = PublishSubject.create();
    /**
     * Read once at construction for the service line section, while localize and search read the
     * market from AppModel again to get the token.
     */
    private MarketModel market = AppModel.instance.getMarket();
    private ProgressDialog progress;

    private TextView zipHeadline;
    private EditText zipInput;

    private TextView serviceLineHeadline;
    private View serviceLineButtons;
    private View callButton;
    private View emailButton;

    /**
     * Set from getLastLocation when the client connects, which may return null, and then on each
     * update; while it is null, localize shows a toast instead of searching.
     */
    private Location lastLocation;

    public DealerSearchPage(Context context) {
        super(context);
        init();
    }

    public DealerSearchPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DealerSearchPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this; inflating with this as the parent is what makes the
     * findViewById calls below work.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dealer_search_overlay, this);

        zipHeadline = (TextView) findViewById(R.id.zipHeadline);
        zipInput = (EditText) findViewById(R.id.zipInput);

        findViewById(R.id.searchButton).setOnClickListener(this::search);
        findViewById(R.id.localizeButton).setOnClickListener(this::localize);

        // Only builds the client; connect() happens later in onCreate, so none of these callbacks
        // fire before then.
        apiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Ln.d("api connected");

                        // onDestroy disconnects only if the client is already connected, so a
                        // connection that completes after destruction is closed here.
                        if (destroyed) {
                            try {
                                apiClient.disconnect();
                            } catch (Exception e) {}
                        } else {
                            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                            // Uses the default LocationRequest parameters; each update is stored
                            // by listener.
                            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, LocationRequest.create(), listener);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Ln.d("api suspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Ln.e("api connection failed %s", connectionResult.toString());
                    }
                })
                .addApi(LocationServices.API)
                .build();

        // - SERVICE LINE STUFF --
        serviceLineHeadline = (TextView) findViewById(R.id.serviceLineHeadline);
        serviceLineButtons = findViewById(R.id.serviceLineButtons);
        callButton = findViewById(R.id.callButton);
        emailButton = findViewById(R.id.emailButton);

        // A null or blank headline hides the whole section, whatever the phone and email fields
        // hold.
        if (market.serviceLineHeadline == null || market.serviceLineHeadline.trim().length() <= 0) {
            // check if there is a serviceLineHeadline to hide all the service line stuff
            serviceLineHeadline.setVisibility(View.GONE);
            serviceLineButtons.setVisibility(View.GONE);
        } else {
            // init service line stuff
            serviceLineHeadline.setText(market.serviceLineHeadline);

            // hide call button if its not available
            callButton.setVisibility((market.serviceLinePhone == null || !AppModel.instance.canMakeCalls) || market.serviceLinePhone.trim().length() <= 0 ? View.GONE : View.VISIBLE);

            // hide email button if its not available
            emailButton.setVisibility(market.serviceLineEmail == null || market.serviceLineEmail.trim().length() <= 0 ? View.GONE : View.VISIBLE);

            callButton.setOnClickListener(v -> {
                Ln.d("calling " + market.serviceLinePhone);

                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                getContext().startActivity(
                        new Intent(Intent.ACTION_DIAL,
                                Uri .parse("tel:" + market.serviceLinePhone.trim())));
            });

            emailButton.setOnClickListener(v -> {
                Ln.d("email to " + market.serviceLineEmail);

                // ACTION_SENDTO with a mailto Uri targets email apps, with the trimmed address as
                // the recipient.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", market.serviceLineEmail.trim(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Showroom AR");
                Util.startActivity(getContext(), emailIntent);
            });

        }

        // This only warns; the page is still built, and load checks the network again before each
        // request.
        if (!Util.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The box text is tracked before it is cleared, and loc=true makes load skip the
     * minimum-length check on the now empty box.
     */
    final void localize(View v) {
        Track.action("dealerSearchClick")
            .addExtCombo()
                .add("searchBox", zipInput.getText())
                .add("geolocalization", "On")
             .track();

        zipInput.setText("");

        if (lastLocation != null) {
            load("https://dealersearch.example/xml?app=" +
                    AppModel.instance.getMarket().dealerFindApiToken +
                    "&lat=" + lastLocation.getLatitude() + "&lng=" +lastLocation.getLongitude(), true);
        } else {
            Toast.makeText(getContext(), "location could not be found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * As a field initializer this runs before init in each constructor, so the listener is set
     * before any connection callback can use it.
     */
    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
        }
    };

    /**
     * Uri.encode escapes the typed text, so "Bad Homburg" is sent as city=Bad%20Homburg.
     */
    final void search(View v) {
        Track.action("dealerSearchClick")
            .addExtCombo()
                .add("searchBox", zipInput.getText())
                .add("geolocalization", "Off")
            .track();
        load("https://dealersearch.example/xml?app=" +
                AppModel.instance.getMarket().dealerFindApiToken +
                "&city=" + Uri.encode(String.valueOf(zipInput.getText())), false);
    }

    /**
     * Order matters: the network check, then validation, then the keyboard and progress dialog, so
     * a rejected search never shows a dialog.
     */
    private void load(String url, boolean loc) {
        Ln.d("loading " + url);

        if (!Util.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_LONG).show();
            return;
        }

        // This clears only the field's error mark; the headline text and colour set by an earlier
        // error() stay as they were.
        zipInput.setError(null);
        // Text searches need at least two non-space characters: " a " trims to "a" (length 1) and
        // goes to error().
        if (!loc && (zipInput.getText() == null || zipInput.getText().toString().trim().length() < 2)) {
            error();
            return;
        }

        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(zipInput.getWindowToken(), 0);

        // A new dialog is made for each load and also handed to Ion; it is dismissed first in the
        // callback, whatever the outcome.
        progress = new  android.app.ProgressDialog(getContext());
        progress.setIndeterminate(true);

        progress.show();

        Ion.with(getContext())
                .load(url)
                .progressDialog(progress)
                .asDocument()
                .setCallback((e, document) -> {
                    progress.dismiss();

                    try {
                        if (e == null && document != null) {
                            List<DealerModel> dealers = new ArrayList<>();


                            // The document's first child is taken as the root, and only its direct
                            // children named "partner" are read.
                            Node item = document.getFirstChild();

                            if (item.hasChildNodes()) {
                                NodeList children = item.getChildNodes();
                                for (int i = 0; i < children.getLength(); i++) {
                                    Node n = children.item(i);
                                    if (n.getNodeName().equals("partner")) {
                                        DealerModel dealerModel = new DealerModel();
                                        // num is set before parsing and failed partners are
                                        // skipped, so numbers stay contiguous: if the second of
                                        // three partners fails, the third gets num 2.
                                        dealerModel.num = dealers.size() + 1;

                                        try {
                                            dealerModel.updateFrom((Element) n);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            continue;
                                        }

                                        dealers.add(dealerModel);
                                    }
                                }
                            }

                            // An empty list is treated as a failure, the same as a network error.
                            if (dealers.size() > 0) {
                                gotResult.onNext(dealers);
                            } else {
                                error();
                            }

                        } else {
                            error();
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        error();
                    }
                });
    }

    /**
     * Records the error for tracking, then shows the message in red in the headline and as the
     * input field's error.
     */
    private void error() {
        Track.state("3_2_Error")
             .add("detail", getResources().getText(R.string.info_dealer_error))
             .add("location", "dealerView")
           .track();

        zipHeadline.setText(R.string.info_dealer_error);
        zipHeadline.setTextColor(getResources().getColor(R.color.seat_red));
        zipInput.setError(getResources().getString(R.string.info_dealer_error));
    }

    /**
     * Location only starts once this is called; until then lastLocation stays null and localize
     * only shows a toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        apiClient.connect();
    }

    /**
     * Nothing happens on resume or pause, so location updates keep arriving while paused, until
     * onDestroy.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Set in onDestroy and read in onConnected, which may run later.
     */
    private boolean destroyed;
    @Override
    public void onDestroy() {
        destroyed = true;

        try {

            // Exceptions here are swallowed, so teardown finishes even if the client never
            // connected.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        } catch (Exception e) {}

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onLowMemory() {

    }
}
