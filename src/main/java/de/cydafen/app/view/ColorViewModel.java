/*
 * Holds the data for one color stripe, including the nested colors of interior entries, and
 * rebuilds its slanted outline.
 */
package de.cydafen.app.view;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class ColorViewModel {
    public int id;
    public Path path;
    public float xx;
    public float tw;
    public float sw;
    public float ww;
    public int color;
    public Paint paint;
    public boolean interior;
    public String name;
    public List<ColorViewModel> colors = new ArrayList<>();

    /**
     * path must be set first; the outline is ww wide, with its top edge offset right by slant.
     */
    public void rebuildpath(double slant, float height) {
        path.reset();
        path.moveTo((float) slant, 0);
        path.lineTo((float) slant + ww, 0);
        path.lineTo(ww, height);
        path.lineTo(0, height);
        path.close();
    }
}
