/*
 * Bottom menu bar that inflates its buttons into itself, paints a white backing of two slanted
 * shapes behind them and consumes every touch that reaches it. While the bar is attached, it shows
 * the exterior filter button in exterior mode and the interior filter button otherwise. On each
 * change of the background or current exterior, upd recounts the interiors available for the car's
 * trim. With more than one interior, the interior button opens the interior overlay at full
 * opacity; otherwise it stays dimmed and only shows a message dialog.
 */
package de.cydafen.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import de.belvivel.bindings.Binder;
import de.belvivel.log.Ln;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.InteriorModel;
import de.cydafen.app.model.exterior.CarColorModel;
import de.cydafen.app.model.exterior.CarColorPackModel;

import java.util.HashSet;
import java.util.Set;

public class BotMenu extends FrameLayout {
    private Path path;
    private Paint paint;
    private Path path2;
    private View filterInteriorButton;
    private View filterCarsButton;
    private View shareicon;

    public BotMenu(Context context) {
        super(context);
        init();
    }

    public BotMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BotMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.main_navigation_bottom, this);

        path = new Path();
        path2 = new Path();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        filterCarsButton = findViewById(R.id.filterCarsButton);
        filterInteriorButton = findViewById(R.id.filterInteriorButton);

        // inactive per default
        filterInteriorButton.setAlpha(0.5f);

        filterCarsButton.setOnClickListener((x) -> AppModel.instance.overlay.set(AppModel.Overlay.EXTERIOR));
        findViewById(R.id.connectivityButton).setOnClickListener((x) -> AppModel.instance.overlay.set(AppModel.Overlay.FAQ));

        shareicon = findViewById(R.id.shareicon);
        // Left padding of botMenuDiff keeps the icon clear of the slanted left edge of the share
        // shape built in onLayout.
        shareicon.setPadding((int) AppModel.botMenuDiff, 0, 0, 0);

        findViewById(R.id.sharecont).setOnClickListener((x) -> {
            Track.action("takeScreenshot").addExtCombo().add("action", "access").track();
            AppModel.instance.overlay.set(AppModel.Overlay.SHARE);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // always consume touch events
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppModel.instance.bg.bind(this, (bg) -> {
            filterCarsButton.setVisibility(bg == AppModel.BG.EXTERIOR ? VISIBLE : GONE);
            filterInteriorButton.setVisibility(bg == AppModel.BG.EXTERIOR ? GONE : VISIBLE);

            upd();
        });
        AppModel.instance.currentExterior.bind(this, (currentExterior) -> {
            upd();
        });
    }

    private void upd() {
        // Later sources override earlier ones: the first color pack, then selectedColor, then
        // currentExterior. This yields the same color BotLeft.updateColors picks. If none of them
        // is set, the set stays empty and the button is dimmed.
        CarColorModel carColor = null;
        // determine colors available for this car
        if(AppModel.instance.cars.colorPacks.size() > 0) {
            carColor = AppModel.instance.cars.colorPacks.get(0).color;
        }

        if(AppModel.instance.selectedColor.get() != null) {
            carColor = AppModel.instance.selectedColor.get();
        }

        if (AppModel.instance.currentExterior.get() != null) {
            carColor = AppModel.instance.currentExterior.get().color;
        }

        Set<InteriorModel> interiors = new HashSet<>();

        if(carColor != null) {
            for (CarColorModel col : carColor.trim.colors()) {
                for (CarColorPackModel pack : col.colorPacks()) {
                    InteriorModel i = AppModel.instance.cars.interiors.get(pack.interiorId);
                    if (!interiors.contains(i)) {
                        Ln.d("found iii " + i.path);
                        interiors.add(i);
                    }
                }
            }
        }

        Ln.d("INTERIORS " + interiors.size());

        // With one or no interior, the click only opens a dialog whose OK button dismisses it.
        if(interiors.size() > 1) {
            filterInteriorButton.setOnClickListener((x) -> AppModel.instance.overlay.set(AppModel.Overlay.INTERIOR));
            // active style
            filterInteriorButton.setAlpha(1f);
        } else {

            filterInteriorButton.setOnClickListener((x) -> {
                new AlertDialog.Builder(getContext())
                        .setNeutralButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                        .setMessage(R.string.cta_swipe_int_no_colors)
                        .create()
                        .show();
            });
            // inactive style
            filterInteriorButton.setAlpha(0.5f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the two bind calls in onAttachedToWindow, which register this view as owner.
        Binder.i.unbind(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Builds two shapes separated by a gap of padd. Example: with share width 100, spacing 10,
        // botMenuDiff 30, width 1000 and height 90, the share shape is (30,0), (130,0), (100,90),
        // (0,90) and the backing is (140,0), (1000,0), (1000,90), (110,90). Their slanted edges
        // are parallel and 10 apart horizontally.
        path.reset();

        int ww = getResources().getDimensionPixelOffset(R.dimen.botmenu_share_btn);
        int padd = getResources().getDimensionPixelOffset(R.dimen.menu_spacing);
        int x2 = ww + padd;

        // background
        path.moveTo(AppModel.botMenuDiff + x2, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(x2, getHeight());
        path.close();

        // share cont
        path.moveTo(AppModel.botMenuDiff, 0);
        path.lineTo(AppModel.botMenuDiff + ww, 0);
        path.lineTo(ww, getHeight());
        path.lineTo(0, getHeight());
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing the path before super puts the white shapes beneath the children.
        canvas.drawPath(path, paint);
        super.dispatchDraw(canvas);
    }
}
