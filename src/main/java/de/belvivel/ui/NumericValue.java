/*
 * Parses dimension strings such as "12dp", "50%w" or "1.5em" into a number and a unit Type, then
 * turns them into floats or ints. The conversions form a chain. The four-argument floatValue
 * resolves CW and CH against child sizes and hands other types to floatValue with a reference,
 * which resolves PERCENT and EM. That in turn hands off to value, which scales DP and PT by
 * display metrics and W and H by the Const screen size. PX, NONE and UNKNOWN pass the number
 * through, and W and H read 0 until Const has been filled.
 */
package de.belvivel.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import de.belvivel.log.Ln;

import java.util.Locale;

@SuppressWarnings("unused")
public class NumericValue {
    /**
     * The trimmed input after parse.
     */
    public String _string;
    public double _value;
    public Type _type;

    /**
     * PERCENT, EM, CW and CH need a reference, so here they return the bare number.
     */
    public float floatValue(Context context) {
        return (float) value(context);
    }


    /**
     * Math.round rounds halves up, e.g. 12.5 gives 13.
     */
    public int intValue(Context context, float refValue, float cW, float cH) {
        return Math.round(floatValue(context, refValue, cW, cH));
    }

    public float floatValue(Context context, float refValue, float cW, float cH) {
        float v;
        switch (_type) {
            case CW:
                // "50%cw" with cW 300 gives 150.
                v = (float) (_value * cW / 100);
                break;
            case CH:
                v = (float) (_value * cH / 100);
                break;
            default:
                v = floatValue(context, refValue);
                break;
        }
        return v;
    }

    public float floatValue(Context context, float refValue) {
        double vv = _value;
        switch (_type) {
            case PERCENT:
                // "25%" with refValue 400 gives 100; "1.5em" with refValue 16 gives 24.
                vv = refValue * vv / 100;
                break;
            case EM:
                vv = refValue * vv;
                break;
            default:
                vv = value(context);
                break;
        }
        return (float) vv;
    }

    public double value(Context context) {
        double vv = _value;
        switch (_type) {
            case DP:
                // Without a context, DP and PT return the bare number unscaled.
                if (context != null) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    // 10dp at a display density of 2.0 gives 20.
                    vv = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) vv, dm);
                }
                break;
            case PT:
                if (context != null) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    vv = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, (float) vv, dm);
                }
                break;
            case W:
                // "50%w" with screenWidth 1080 gives 540.
                vv = Const.screenWidth * vv / 100;
                break;
            case H:
                vv = Const.screenHeight * vv / 100;
                break;
        }
        return vv;
    }

    public static NumericValue parse(String input) {
        // Null gives null; anything else is parsed with NONE as the default type.
        return input == null ? null : parse(input, Type.NONE);
    }

    public static NumericValue parse(String input, Type defaultType) {
        NumericValue v;
        if (input == null)
            v = null;
        else {
            v = new NumericValue();

            v._string = input;
            v._type = defaultType;
            v._value = 0;
            if (input == null)
                return v;
            v._string = input.trim();
            // Splits on runs of characters other than digits, dot and minus, so the first piece is
            // the leading number: "12.5dp" gives "12.5". A bare "dp" gives no pieces and lands in
            // the branch below with value 0.
            String[] val = v._string.split("[^\\d\\.\\-]+");
            if (val.length < 1) {
                Ln.e("unrecognized formatting for: " + v._string + ", assuming unknown");
            } else {
                String num = val[0];
                if (num.length() > 0)
                    v._value = Double.parseDouble(num);
                if (v._string.length() > num.length()) {
                    // The suffix is everything after the number, with whitespace removed and
                    // lower-cased, so "12 DP" matches "dp".
                    String t = v._string.substring(num.length()).replaceAll("\\s", "").toLowerCase(Locale.GERMANY);
                    switch (t) {
                        case "em":
                            v._type = Type.EM;
                            break;
                        case "%":
                            v._type = Type.PERCENT;
                            break;
                        case "%w":
                            v._type = Type.W;
                            break;
                        case "%h":
                            v._type = Type.H;
                            break;
                        case "%cw":
                            v._type = Type.CW;
                            break;
                        case "%ch":
                            v._type = Type.CH;
                            break;
                        case "dp":
                            v._type = Type.DP;
                            break;
                        case "px":
                            v._type = Type.PX;
                            break;
                        case "pt":
                            v._type = Type.PT;
                            break;
                        default:
                            // An unknown suffix such as "12in" keeps the value 12 with type
                            // UNKNOWN.
                            Ln.e("unrecognized type " + t + " for: " + v._string + ", assuming unknown");
                            v._type = Type.UNKNOWN;
                            break;
                    }
                } else {
                    // A bare number such as "12" keeps the caller's default type.
                    v._type = defaultType;
                }
            }
        }
        return v;
    }

    public enum Type {
        PERCENT,//parent reference
        W, //screen width reference
        H, //screen height reference
        DP,//density 1
        PX,//absolute
        PT,//1/72 inch
        EM, // depending on font size
        UNKNOWN,
        NONE, //means default value
        CW, //child width reference
        CH //child height reference
    }}
