/*
 * Moves each pager page's image up or down by its swipe position: pages further right sit higher
 * and pages further left sit lower.
 */
package de.cydafen.app.view;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import de.belvivel.ui.Const;
import de.cydafen.app.R;
import de.cydafen.app.model.exterior.CarTrimModel;

public class RollatorPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        ImageView img = (ImageView) page.findViewById(R.id.img);

        if (img.getTag() instanceof CarTrimModel) {
            ((CarTrimModel) img.getTag()).getName();
        }

        // Map the page position to 0..1 and shift the image vertically accordingly
        float scalePos = ((position + 1f) / 3f);
        if (scalePos > 1) {
            scalePos = 1;
        }
        if (scalePos < 0) {
            scalePos = 0;
        }
        scalePos = 1 - scalePos;
        // Example: at position 0, scalePos is 1/3 and then 2/3 after inverting, so the image
        // shifts by -0.3 + 0.4 * 2/3, about -0.03 screen heights. Position -1 gives +0.1 and
        // position 2 gives -0.3.
        img.setTranslationY(-Const.screenHeight * 0.3f + Const.screenHeight * 0.4f * (scalePos));
    }
}
