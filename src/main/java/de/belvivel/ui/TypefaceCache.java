/*
 * Process-wide cache of Typefaces loaded from the assets "fonts/" folder, keyed by file name.
 * getInstance creates the single instance lazily and rebinds it to the application context on each
 * call. The cache is emptied only when that context object changes. get returns a cached Typeface
 * or loads and stores a new one; a failed load is logged and returns null.
 */
package de.belvivel.ui;

import android.content.Context;
import android.graphics.Typeface;

import de.belvivel.log.Ln;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    private Map<String, Typeface> cache;
    private Context context;
    private static TypefaceCache instance;

    public TypefaceCache() {
        cache = new HashMap<>();
    }

    public static TypefaceCache getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        // Stores the application context rather than the passed one, so the cache keeps no
        // reference to a shorter-lived context.
        instance.setContext(context.getApplicationContext());
        return instance;
    }

    private void setContext(Context context) {
        // Compared by reference; a new context empties the cache, since its entries came from the
        // old context's assets.
        if (this.context != context) {
            this.context = context;
            this.cache.clear();
        }
    }

    public Typeface get(String customFont) {
        Typeface tf = null;
        if (cache.containsKey(customFont)) {
            tf = cache.get(customFont);
        } else {
        try {
            // "Roboto.ttf" loads "fonts/Roboto.ttf"; the context must have been set through
            // getInstance first.
            tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + customFont);
                cache.put(customFont, tf);
            } catch (Exception e) {
                // A failed font is not stored, so each later call tries to load it again.
                Ln.e("Error to get typeface: " + customFont + " - " + e.getMessage());
            }
        }
        return tf;
    }
}
