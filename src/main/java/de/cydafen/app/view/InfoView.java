/*
 * Panel inflated from info_main that mirrors AppModel.info. It hides itself when the value is
 * null, and otherwise fills the headline, the subline and one info_line row per line. The binding
 * exists only while the view is attached: it is keyed on this view and undone by Binder.i.unbind
 * on detach. A tap on the panel clears info. The more-info button stores the shown car's moreinfo
 * as salesInfoType, clears info and opens the MORE_INFO overlay.
 */
package de.cydafen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.belvivel.bindings.Binder;
import de.cydafen.app.R;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.InfoModel;

/**
 * Shows AppModel.info, which a tap on the car sets: headline, subline and one row per line. Its
 * more-info button opens the sales info of that car; a tap elsewhere on it closes it.
 */
public class InfoView extends FrameLayout {

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.info_main, this);
        setOnClickListener(v -> AppModel.instance.info.set(null));
        findViewById(R.id.moreInfoButton).setOnClickListener(v -> {
            // moreinfo is read first, while info still holds the shown value, before the next line
            // sets it to null.
            AppModel.instance.salesInfoType = AppModel.instance.info.get().moreinfo;
            AppModel.instance.info.set(null);
            AppModel.instance.overlay.set(AppModel.Overlay.MORE_INFO);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppModel.instance.info.bind(this, this::show);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Binder.i.unbind(this);
    }

    private void show(InfoModel info) {
        setVisibility(info == null ? GONE : VISIBLE);
        if (info == null) {
            return;
        }
        ((TextView) findViewById(R.id.txHeadline)).setText(info.headline);
        ((TextView) findViewById(R.id.subline)).setText(info.subline);
        ViewGroup lines = (ViewGroup) findViewById(R.id.container);
        // Rows from the previously shown info are removed so that they do not pile up across
        // calls.
        lines.removeAllViews();
        for (InfoModel.Line line : info.lines) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.info_line, lines, false);
            ((TextView) row.findViewById(R.id.tx1)).setText(line.headline);
            ((TextView) row.findViewById(R.id.tx2)).setText(line.description);
            lines.addView(row);
        }
    }
}
