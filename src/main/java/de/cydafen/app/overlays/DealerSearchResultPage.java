/*
 * A dealer search result page that shows the same dealer list both as a scrolling list and as map
 * markers, with a toggle between them. setResult fills the shared data list, refreshes the adapter
 * and redraws the markers. The map arrives asynchronously, so markers are drawn by whichever comes
 * last, setResult or the map-ready callback. Tapping a marker's info window jumps back to the list
 * and highlights that dealer. The host must forward its lifecycle calls so the embedded MapView
 * works, and back emits when the back button is pressed.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.belvivel.lists.AItemRenderer;
import de.belvivel.lists.RecyclerAdapter;
import de.belvivel.log.Ln;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.DealerModel;
import de.cydafen.app.model.MarketModel;
import de.cydafen.app.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.subjects.PublishSubject;

public class DealerSearchResultPage extends FrameLayout implements IPage {
    /**
     * Emits one null item each time the back button is clicked; subscribers decide how to leave
     * the page.
     */
    public final PublishSubject<Void> back = PublishSubject.create();
    RecyclerView listView;
    MapView mapView;
    /**
     * Shared by the adapter, the marker drawing and the info-window lookup; setResult replaces its
     * contents rather than the list object, so the adapter keeps seeing the same instance.
     */
    List<DealerModel> data = new ArrayList<>();
    RecyclerAdapter<DealerModel> adapter;
    /**
     * Stays null until the asynchronous map callback runs; updateMarkers checks this before
     * touching it.
     */
    GoogleMap map;
    /**
     * Field initializers run before the constructor body, so the market is already set when init
     * reads its service line values.
     */
    private MarketModel market = AppModel.instance.getMarket();
    private ImageView mapButton;
    private ImageView listButton;

    public DealerSearchResultPage(Context context) {
        super(context);
        init();
    }

    public DealerSearchResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DealerSearchResultPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Copies the result into data; passing null fails at addAll before the adapter or markers are
     * touched.
     */
    public void setResult(List<DealerModel> result) {
        data.clear();
        data.addAll(result);

        adapter.notifyDataSetChanged();
        updateMarkers();
    }

    /**
     * Clears the map and adds one marker per dealer, storing it on the model so info-window clicks
     * can map back to it.
     */
    final void updateMarkers() {
        // Returns early if the map is not ready yet; the map-ready callback calls this again once
        // it is.
        if (map == null) {
            Ln.d("map not set yet");
            return;
        }
        try {

            Ln.d("updating markers");
            map.clear();


            // An empty result leaves the map cleared and the camera unchanged, because
            // LatLngBounds.Builder.build throws when no point has been included.
            if (data.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (DealerModel m : data) {
                    m.marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(m.latitude, m.longitude))
                            .draggable(false)

                            .title(m.name));
                    // Every marker position is folded into the bounds so the camera fits all
                    // dealers at once.
                    builder.include(m.marker.getPosition());
                }

                LatLngBounds bounds = builder.build();

                int padding = 100; // offset from edges of the map in pixels
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                map.moveCamera(cu);
            }

        } catch (Exception e) {
            // Any failure, such as moving to bounds before the map has a size, is only logged;
            // markers added before it stay on the map.
            Ln.e(e);
        }
    }

    /**
     * The layout must be inflated first, because every findViewById below depends on it.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dealer_search_result_fragment, this);

        TextView serviceLineHeadline = (TextView) findViewById(R.id.serviceLineHeadline);
        View serviceLineButtons = findViewById(R.id.serviceLineButtons);
        View callButton = findViewById(R.id.callButton);
        View emailButton = findViewById(R.id.emailButton);

        // The service line block appears only when the market has a non-blank headline; otherwise
        // both the headline and its button row are hidden.
        if (market.serviceLineHeadline != null && market.serviceLineHeadline.trim().length() > 0) {
            serviceLineHeadline.setText(market.serviceLineHeadline);
            // The call button needs a non-blank phone number and the device's call ability.
            callButton.setVisibility(market.serviceLinePhone != null && AppModel.instance.canMakeCalls && market.serviceLinePhone.trim().length() > 0 ? VISIBLE : GONE);

            emailButton.setVisibility(market.serviceLineEmail != null
                    && market.serviceLineEmail.trim().length() > 0 ? VISIBLE : GONE);

            callButton.setOnClickListener(view -> {
                Ln.d("calling " + market.serviceLinePhone);
                getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + market.serviceLinePhone.trim())));
            });

            emailButton.setOnClickListener(view -> {
                Ln.d("email to " + market.serviceLineEmail);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", market.serviceLineEmail.trim(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Seat AR");
                Util.startActivity(getContext(), emailIntent);
            });

        } else {
            serviceLineHeadline.setVisibility(GONE);
            serviceLineButtons.setVisibility(GONE);
        }

        listView = (RecyclerView) findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Right padding is the overlay offset cast to whole pixels.
        listView.setPadding(0, 0, (int) AppModel.overlayDiff, 0);
        adapter = RecyclerAdapter.create(getContext(), data, DealerItemRenderer.class, R.layout.dealer_search_item);
        listView.setAdapter(adapter);


        mapButton = ((ImageView) findViewById(R.id.showMap));

        // Both toggle listeners use mapView, which is assigned further down; this works because
        // they only run on a click, after init has finished.
        mapButton.setOnClickListener(view -> {
            mapView.setVisibility(View.VISIBLE);
            updateIcons();
        });
        listButton = ((ImageView) findViewById(R.id.showList));

        listButton.setOnClickListener(view -> {
            mapView.setVisibility(View.GONE);
            updateIcons();
        });

        findViewById(R.id.backButton).setOnClickListener(view -> back.onNext(null));

        // mapView has to be set before the updateIcons call at the end of init, which reads its
        // visibility.
        mapView = (MapView) findViewById(R.id.map);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Ln.d("map ready");
                map = mapView.getMap();
                try {
                    MapsInitializer.initialize(getContext());
                } catch (Exception e) {
                    Ln.e(e);
                }

                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Finds the dealer whose stored marker has the same id as the tapped one.
                        // num is the 1-based number shown in the list, so dealer 3 scrolls to
                        // position 2.
                        for (DealerModel m : data) {
                            if (m.marker.getId().equals(marker.getId())) {
                                listView.scrollToPosition(m.num - 1);
                                adapter.setSelectedItem(m);
                                mapView.setVisibility(View.GONE);
                                updateIcons();
                            }
                        }
                    }
                });

                // Returning false keeps the map's default marker behaviour; the camera then
                // animates to the marker after 300 ms.
                map.setOnMarkerClickListener(marker -> {


                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                        }
                    }, 300);
                    return false;
                });

                // Draws any result that arrived before the map was ready.
                updateMarkers();
            }
        });


        // Sets the toggle icons to match the layout's initial map visibility.
        updateIcons();
    }

    /**
     * Picks icon variants for both toggle buttons from the current mode.
     */
    final void updateIcons() {
        boolean mapShown = mapView.getVisibility() == View.VISIBLE;

        mapButton.setImageResource(mapShown ? R.drawable.icon_map_mapview : R.drawable.icon_map_listview);
        listButton.setImageResource(mapShown ? R.drawable.icon_list_mapview : R.drawable.icon_list_listview);
    }

    /**
     * The MapView only works if the host forwards each lifecycle event to it; these methods only
     * pass them on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Ln.d("map onCreate");
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        Ln.d("map onResume");
        mapView.onResume();
    }

    @Override
    public void onPause() {
        Ln.d("map onPause");
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    /**
     * Binds one dealer row: number, address text and the call, email and directions actions.
     */
    public static final class DealerItemRenderer extends AItemRenderer<DealerModel> {
        final private TextView tx;
        final private TextView txnum;
        final private View callButton;
        final private View emailButton;
        final private View directionsButton;

        public DealerItemRenderer(View itemView) {
            super(itemView);
            tx = (TextView) itemView.findViewById(R.id.tx);
            txnum = (TextView) itemView.findViewById(R.id.txNum);
            callButton = itemView.findViewById(R.id.callButton);
            emailButton = itemView.findViewById(R.id.emailButton);
            directionsButton = itemView.findViewById(R.id.directionsButton);
        }

        @Override
        protected void modelChanged(DealerModel model) {
            // Shows the dealer number followed by a dot, e.g. 3 becomes "3.".
            txnum.setText(model.num + ".");
            // Null fields print as empty text: name "A", zip null, city "B", phone "1" gives "A\n
            // B | 1".
            tx.setText(String.format("%s\n%s %s | %s", model.name, Objects.toString(model.zipCode, ""),
                    Objects.toString(model.city, ""), Objects.toString(model.phone1, "")));
            callButton.setVisibility(model.phone1 != null && model.phone1.trim().length() > 0 && AppModel.instance.canMakeCalls ? VISIBLE : GONE);
            emailButton.setVisibility(model.email != null && model.email.trim().length() > 0 ? VISIBLE : GONE);
            // Listeners are set again on every bind, so a recycled row acts on its current model.
            // Each click is tracked first, and the number or address is checked again before the
            // intent is started.
            callButton.setOnClickListener(view -> {
                Track.action("dealerContactClick").addExtCombo().add("action", "phone")
                        .add("dealerName", model.name).add("postalCode", model.zipCode).track();

                if (model.phone1 != null && model.phone1.trim().length() > 0) {
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.phone1.trim())));
                }
            });

            emailButton.setOnClickListener(view -> {
                Track.action("dealerContactClick").addExtCombo().add("action", "e-mail")
                        .add("dealerName", model.name).add("postalCode", model.zipCode).track();
                if (model.email != null && model.email.trim().length() > 0) {

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", model.email.trim(), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Seat AR");
                    Util.startActivity(context, emailIntent);
                }
            });

            directionsButton.setOnClickListener(view -> {
                Track.action("dealerContactClick").addExtCombo().add("action", "instructions (localization)")
                        .add("dealerName", model.name).add("postalCode", model.zipCode).track();
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Builds a geo query from the coordinates with the dealer name in brackets; it is
                // launched only if an activity can handle it, so otherwise the tap does nothing
                // beyond tracking.
                intent.setData(Uri.parse("geo:0,0?q=" + model.latitude + "," + model.longitude + " (" + model.name + ")"));
                if (intent.resolveActivity(directionsButton.getContext().getPackageManager()) != null) {
                    directionsButton.getContext().startActivity(intent);
                }

            });
        }

        @Override
        protected void selectionChanged() {
            super.selectionChanged();
            // The text colour marks whether this row is the selected item, for example after an
            // info-window tap.
            tx.setTextColor(getResources().getColor(isSelected() ? R.color.seat_red : R.color.dark_grey));
        }
    }
}
