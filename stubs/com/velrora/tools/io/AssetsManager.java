package com.velrora.tools.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the AR engine's asset tools: not the real SDK. Copies the app's assets, keeping
 * their paths, into its files folder, where the engine reads them as files.
 */
public class AssetsManager {

    public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
        extractFolder(context.getAssets(), "", context.getFilesDir(), overwrite);
    }

    /**
     * The extracted file of an asset path.
     */
    public static File getAssetPathAsFile(Context context, String assetPath) {
        return new File(context.getFilesDir(), assetPath);
    }

    /**
     * An entry that lists entries itself is a folder; any other is copied as a file.
     */
    private static void extractFolder(AssetManager assets, String folder, File target, boolean overwrite) throws IOException {
        for (String name : assets.list(folder)) {
            String path = folder.isEmpty() ? name : folder + "/" + name;
            File file = new File(target, name);
            if (assets.list(path).length > 0) {
                extractFolder(assets, path, file, overwrite);
            } else if (overwrite || !file.exists()) {
                file.getParentFile().mkdirs();
                try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; )
                        out.write(buf, 0, n);
                }
            }
        }
    }
}
