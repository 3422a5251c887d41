package de.cydafen.app.overlays;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.cydafen.app.model.AppModel;

/**
 * Dealer search page for markets without a search API token: shows the market's dealer finder
 * web page. onPause and onResume come from WebView.
 */
public class DealerSearchWeb extends WebView implements IPage {

    public DealerSearchWeb(Context context) {
        super(context);
        // The dealer finder page needs JavaScript.
        getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        setWebViewClient(new WebViewClient());
        // The URL is read once, from the market current when this page is created.
        loadUrl(AppModel.instance.getMarket().dealerFinderUrl);
    }

    @Override
    public void onCreate(Bundle args) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
    }

    @Override
    public void onDestroy() {
        // Frees the WebView; it must not be used afterwards.
        destroy();
    }
}
