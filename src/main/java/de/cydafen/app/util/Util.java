package de.cydafen.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import de.cydafen.app.R;

/**
 * Resource and network helpers.
 */
public final class Util {

    private Util() {
    }

    /**
     * The string named in de.cydafen.app.R.string, looked up by field because the packaged
     * resources carry another package name. Throws Resources.NotFoundException when there is none.
     */
    public static String string(Resources r, String name) {
        try {
            // The field is static, so getInt takes null; the name must match the R field exactly.
            return r.getString(R.string.class.getField(name).getInt(null));
        } catch (ReflectiveOperationException e) {
            // Covers both a missing field and a field that cannot be read.
            throw new Resources.NotFoundException("string " + name);
        }
    }

    /**
     * Whether the R class (e.g. R.string.class) has a resource of that name.
     */
    public static boolean hasRes(Class<?> rClass, String name) {
        try {
            // getField finds only public fields; R fields are public.
            rClass.getField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    /**
     * The whole raw resource as UTF-8 text; "" when it cannot be read.
     */
    public static String readRawTextFile(Context c, int rawId) {
        try (InputStream in = c.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Always decoded as UTF-8, whatever the platform default.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Only read errors give ""; an unknown rawId throws Resources.NotFoundException, which
            // is not an IOException.
            return "";
        }
    }

    /**
     * True when the system reports an active, connected network.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no active network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Starts another app's activity; with no app to handle the intent it shows an error toast.
     */
    public static void startActivity(Context c, Intent intent) {
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The toast includes the exception message.
            Toast.makeText(c, "error " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
