/*
 * Builds a sales-information overlay from a bundled JSON resource, keyed by the sales-info type
 * held on the app model singleton. init inflates the layout into the inherited content container
 * and sends one tracking state chosen by that type. It then looks up the type's entry and fills
 * the headline, subline, a background image from assets, and a stack of generated text and
 * bullet-list views. The three buttons are wired after the parse block, so they are set up even
 * when the JSON entry is missing or malformed.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.belvivel.log.Ln;
import de.belvivel.ui.text.CustomTextView;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.AppModel.Overlay;
import de.cydafen.app.model.MarketModel;
import de.cydafen.app.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesInfoOverlayOld extends WideOverlay {

    private TextView headline;
    private TextView subline;
    /**
     * Container for the generated text and list views, appended in the order the JSON data array
     * lists them.
     */
    private LinearLayout stuff;


    public SalesInfoOverlayOld(final Context context) {
        super(context);
    }

    public SalesInfoOverlayOld(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SalesInfoOverlayOld(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(final LayoutInflater inflater) {
        // Inflates into the content container provided by WideOverlay; the following findViewById
        // calls search this overlay's own hierarchy.
        inflater.inflate(R.layout.sales_info_overlay, content);
        headline = (TextView) findViewById(R.id.txHeadline);
        subline = (TextView) findViewById(R.id.subline);
        stuff = (LinearLayout) findViewById(R.id.stuff);

        // Any exception from tracking or JSON parsing is caught below and printed, so the views
        // keep their layout defaults or whatever was added before the failure.
        try {
            final String type = AppModel.instance.salesInfoType;

            // Exact string matches choose one of four tracking states; every other value falls to
            // the generic state, e.g. "2_2_3" matches the second branch and "3_2_4" the last.
            if (type.equals("1_2_4") || type.equals("1_3_4")) {
                Track.state("1_2_2_Sales_info_page_IBIZA_Connect").track();

            } else if (type.equals("2_1_4") || type.equals("2_2_4") || type.equals("2_3_4") || type.equals("2_2_3") ) {
                Track.state("1_2_3_Sales_info_page_LEON_Connect").track();

            } else if (type.equals("3_1_4") ) {
                Track.state("1_2_4_Sales_info_page_TOLEDO_Connect").track();

            } else {
                Track.state("1_1_1_Sales_info_page").track();
            }

            // The whole raw resource is read and parsed on each init; its top-level keys are
            // sales-info types.
            final JSONObject o = new JSONObject(Util.readRawTextFile(getContext(), R.raw.salesinfo));
            if (o.has(AppModel.instance.salesInfoType)) {

                final JSONObject d = o.getJSONObject(AppModel.instance.salesInfoType);
                headline.setText(d.getString("headline"));
                subline.setText(d.getString("subline"));
                final ImageView img = (ImageView) findViewById(R.id.rbg);

                final ImageLoader l = ImageLoader.getInstance();
                l.displayImage("assets://" + d.getString("img").toUpperCase() + ".jpg", img);

                final JSONArray data = d.getJSONArray("data");

                for (int ii=0; ii<data.length(); ii++) {
                    final JSONObject item = data.getJSONObject(ii);
                    // Items without a type count as text; any type other than text or list adds no
                    // view.
                    String type2 = item.optString("type", "text");

                    if (type2.equals("text")) {
                        // Style headline uses the thin font, big text size and top spacer padding;
                        // bold uses the condensed bold font; any other style, or none, uses
                        // condensed medium at normal size.
                        final String style = item.optString("style", "normal");
                        final CustomTextView v = new CustomTextView(getContext());
                        if (style.equals("headline")) {
                            v.setCustomFont(getResources().getString(R.string.meta_thin));
                            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_big));
                            // Only headline text gets top padding, which separates it from the
                            // item above; every text style keeps the same right padding.
                            v.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.spacer_margin), getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
                        } else if (style.equals("bold")) {
                            v.setCustomFont(getResources().getString(R.string.meta_condensed_bold));
                            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_normal));
                            v.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
                        } else {
                            v.setCustomFont(getResources().getString(R.string.meta_condensed_medium));
                            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_normal));
                            v.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
                        }

                        v.setTextColor(getResources().getColor(R.color.dark_grey));
                        // getString throws when "text" is absent, which jumps to the outer catch
                        // and stops the remaining items; views already added stay visible.
                        v.setText(item.getString("text"));
                        stuff.addView(v);
                    } else if (type2.equals("list")) {
                        final LinearLayout lin = new LinearLayout(getContext());
                        // Bottom spacer padding separates the whole list from the next item, while
                        // rows inside it have no extra spacing.
                        lin.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), getResources().getDimensionPixelOffset(R.dimen.spacer_margin));
                        lin.setOrientation(LinearLayout.VERTICAL);

                        final JSONArray listItems = item.getJSONArray("items");
                        for (int kk = 0; kk < listItems.length(); kk++) {
                            final JSONObject listItem = listItems.getJSONObject(kk);
                            // Each list entry becomes one horizontal row: a dot image, vertically
                            // centred with a spacer margin to its right, followed by the entry's
                            // text.
                            final LinearLayout hor = new LinearLayout(getContext());
                            hor.setOrientation(LinearLayout.HORIZONTAL);

                            final ImageView iv = new ImageView(getContext());
                            iv.setImageResource(R.drawable.dot);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.gravity = Gravity.CENTER_VERTICAL;
                            lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.spacer_margin);
                            hor.addView(iv, lp);

                            final CustomTextView v = new CustomTextView(getContext());
                            v.setCustomFont(getResources().getString(R.string.meta_condensed_medium));
                            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_normal));
                            v.setText(listItem.getString("text"));
                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            hor.addView(v, lp1);

                            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lin.addView(hor, lp2);
                        }

                        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        stuff.addView(lin, fl);
                    }
                }
            } else {
                // An unknown type only logs, leaving the overlay without generated content or
                // tracked entry data.
                Ln.d("couldnt find " + AppModel.instance.salesInfoType);

            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

        // A dealer-find API token that is non-null and not blank after trimming switches the model
        // to the in-app dealer overlay; otherwise the market's dealer finder URL is opened with an
        // ACTION_VIEW intent.
        findViewById(R.id.driveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MarketModel m = AppModel.instance.getMarket();
                if (m.dealerFindApiToken != null && m.dealerFindApiToken.trim().length() != 0) {
                    AppModel.instance.overlay.set(Overlay.DEALER);
                } else {
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(AppModel.instance.getMarket().dealerFinderUrl));
                    getContext().startActivity(i);
                }
            }
        });

        // Applies the same token check and the same two outcomes as the drive button.
        findViewById(R.id.dealerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MarketModel m = AppModel.instance.getMarket();
                if (m.dealerFindApiToken != null && m.dealerFindApiToken.trim().length() != 0) {
                    AppModel.instance.overlay.set(Overlay.DEALER);
                } else {
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(AppModel.instance.getMarket().dealerFinderUrl));
                    getContext().startActivity(i);
                }

            }
        });

        findViewById(R.id.configuratorButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the current market's configurator URL in whatever activity handles
                // ACTION_VIEW for it.
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppModel.instance.getMarket().urlConfigurator));
                getContext().startActivity(browserIntent);
            }
        });
    }

    /**
     * Returns false on every call and changes no state.
     */
    @Override
    public boolean back() {
        return false;
    }
}
