/*
 * Builds the navigation menu from a layout and wires its buttons to the shared app model. The
 * buttons toggle augmented mode, open the disclaimer, dealer and language overlays, and launch the
 * dealer finder or configurator through view intents. Two property bindings are made on attach and
 * released on detach through the binder, keyed by this view. The view draws inside a path whose
 * top-left corner is moved right by mainMenuDiff, which gives it a slanted left edge, and the item
 * container is shifted by the same amount.
 */
package de.cydafen.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.belvivel.bindings.Binder;
import de.belvivel.bindings.properties.Property;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.MarketModel;

public class MainMenu extends FrameLayout {

    private final Property<Boolean> augmented = AppModel.instance.augmented;
    private TextView augmentedButton;
    private Path path;
    private View dealerButton;

    public MainMenu(Context context) {
        super(context);
        init();
    }

    public MainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.main_navigation_menu, this);
        path = new Path();

        augmentedButton = findViewById(R.id.augmentedButton);
        augmentedButton.setOnClickListener(e -> {
            // Tracking is sent only while the background is the exterior one, and it carries the
            // new state.
            augmented.set(!augmented.get());
            if (AppModel.instance.bg.get() == AppModel.BG.EXTERIOR) {
                Track.state(AppModel.instance.bg.get().trackName)
                        .add("augmentedr", augmented.get() ? "augmented_ON" : "augmented_OFF")
                        .track();
            }
        });

        findViewById(R.id.disclaimerButton).setOnClickListener(e -> AppModel.instance.overlay.set(AppModel.Overlay.DISCLAIMER));
        dealerButton = findViewById(R.id.dealerButton);
        dealerButton.setOnClickListener(e -> {
            MarketModel m = AppModel.instance.getMarket();
            Track.dealerClick(AppModel.instance.bg.get() == AppModel.BG.EXTERIOR ? "exteriorButton" : "interiorButton");
            // The dealer overlay needs a token that is non-null, non-blank and, after trimming,
            // not the word null in any case, so " NULL " falls back to opening dealerFinderUrl.
            if (m.dealerFindApiToken != null && m.dealerFindApiToken.trim().length() != 0 && !m.dealerFindApiToken.trim().equalsIgnoreCase("null"))
                AppModel.instance.overlay.set(AppModel.Overlay.DEALER);
            else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AppModel.instance.getMarket().dealerFinderUrl));
                getContext().startActivity(i);
            }
        });
        findViewById(R.id.configuratorButton).setOnClickListener(e -> {
            Track.action("carConfigurator")
                    .add("located", AppModel.instance.bg.get() == AppModel.BG.EXTERIOR ? "exterior" : "interior")
                    .addExtCombo()
                    .track();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(AppModel.instance.getMarket().urlConfigurator));
            getContext().startActivity(i);
        });
        findViewById(R.id.languageButton).setOnClickListener(e -> AppModel.instance.overlay.set(AppModel.Overlay.LANGUAGE));

        findViewById(R.id.mainItems).setTranslationX(AppModel.mainMenuDiff);

        // Sets the initial label; the binding made on attach updates it on later changes.
        updateAugmented();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch stops taps on empty menu areas from reaching the views below.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        augmented.bind(this, b -> updateAugmented());
        // The dealer button is hidden while the dealer property is true.
        AppModel.instance.dealer.bind(this, v -> dealerButton.setVisibility(v ? GONE : VISIBLE));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Binder.i.unbind(this);
    }

    private void updateAugmented() {
        augmentedButton.setText(augmented.get() ? R.string.navi_sub_augmented_on : R.string.navi_sub_augmented_off);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The path is rebuilt on each layout so the clip follows the current size.
        path.reset();
        path.moveTo(AppModel.mainMenuDiff, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping before super.dispatchDraw means the children are clipped as well.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
