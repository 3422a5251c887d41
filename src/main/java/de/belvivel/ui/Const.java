/*
 * Holds screen dimensions; ww scales the width by a fraction, e.g. ww(0.5f) of 1080 gives 540.
 */
package de.belvivel.ui;

public final class Const {

    public static int screenHeight;

    public static int screenWidth;

    public static float ww(float percent) {
        return screenWidth * percent;
    }

    public static int wwr(float percent) {
        return Math.round(ww(percent));
    }
}
