/*
 * Paged overlay for finding a dealer whose pages depend on the current market. With a usable
 * dealerFindApiToken it adds a search page and a result page; otherwise it adds a single
 * DealerSearchWeb page. While attached, it listens to search results to show the result page and
 * to the result page's back event to return to the search page, and it drops these bindings on
 * detach.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import de.belvivel.bindings.Binder;
import de.belvivel.log.Ln;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.MarketModel;

public class DealerSearchOverlay extends PagedOverlay {
    public DealerSearchOverlay(Context context) {
        super(context);
    }

    public DealerSearchOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DealerSearchOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private DealerSearchPage searchView;
    private DealerSearchResultPage resultView;

    @Override
    protected void initPages(LayoutInflater inflater) {

        Track.state("3_0_Contact_a_Dealer").track();

        MarketModel m = AppModel.instance.getMarket();

        Ln.d("dealer finder "+m.dealerFindApiToken);
        // A token counts only if non-null, not blank after trimming and not the literal text
        // "null"; for example "  " or "null" falls back to the web page.
        if(m.dealerFindApiToken != null && m.dealerFindApiToken.trim().length() != 0 && !m.dealerFindApiToken.equals("null")) {
            searchView = new DealerSearchPage(getContext());
            addPage(searchView);
            resultView = new DealerSearchResultPage(getContext());
            addPage(resultView);
        }else {
            addPage(new DealerSearchWeb(getContext()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both fields stay null in the web case, so no bindings are made then.
        if(searchView != null && resultView != null) {
            Binder.i.bind(this, searchView.gotResult, (result) -> {
                Track.state("3_1_Search_results_map").track();
                // Switches to page 1 first, then hands the result to the result page.
                page(1);
                resultView.setResult(result);
            });
            Binder.i.bind(this, resultView.back, (b) -> {
                page(0);
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases every binding registered with this overlay as owner, so a detached overlay
        // stops reacting to page events.
        Binder.i.unbind(this);
    }
}
