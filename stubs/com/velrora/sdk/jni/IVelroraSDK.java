package com.velrora.sdk.jni;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.velrora.sdk.VelroraDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AR engine's SDK interface: not the real SDK. It draws and tracks nothing: it
 * keeps the loaded geometries with their poses, writes plain JPEG screenshots, and reports a
 * marker to the registered callback when told so through markerSeen.
 */
public class IVelroraSDK {

    /**
     * The SDK created last and not deleted yet; markerSeen reports to it.
     */
    private static volatile IVelroraSDK current;
    private final List<IGeometry> geometries = new ArrayList<>();
    private volatile IVelroraSDKCallback callback;
    private boolean running;
    private int width;
    private int height;

    IVelroraSDK() {
        current = this;
    }

    /**
     * No native object stands behind the stand-in.
     */
    public static long getCPtr(IVelroraSDK obj) {
        return 0;
    }

    /**
     * The stand-in's own: marker (coordinate system) id is tracked now. Delivered at once on the
     * caller's thread; false when no resumed SDK with a callback heard it.
     */
    public static boolean markerSeen(int coordinateSystemID) {
        IVelroraSDK sdk = current;
        IVelroraSDKCallback cb = sdk == null ? null : sdk.callback;
        if (cb == null || !sdk.running)
            return false;
        cb.onTrackingEvent(new TrackingValuesVector(new TrackingValuesVector.TrackingValues(true, coordinateSystemID)));
        return true;
    }

    public void registerCallback(IVelroraSDKCallback callback) {
        this.callback = callback;
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void delete() {
        running = false;
        callback = null;
        geometries.clear();
        if (current == this)
            current = null;
    }

    public void setScreenRotation(ESCREEN_ROTATION rotation) {
    }

    public void initializeRenderer(int width, int height, ESCREEN_ROTATION rotation, ERENDER_SYSTEM renderSystem) {
        resizeRenderer(width, height);
    }

    public void resizeRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void reloadOpenGLResources() {
    }

    public void render() {
    }

    public boolean setTrackingConfiguration(File file) {
        return file != null && file.isFile();
    }

    /**
     * Null when the model file can't be read.
     */
    public IGeometry createGeometry(File file) {
        if (!file.isFile() || !file.canRead())
            return null;
        IGeometry g = new IGeometry(file);
        geometries.add(g);
        return g;
    }

    public boolean unloadGeometry(IGeometry geometry) {
        return geometries.remove(geometry);
    }

    /**
     * A copy, as the native vector is.
     */
    public IGeometryVector getLoadedGeometries() {
        IGeometryVector v = new IGeometryVector();
        v.addAll(geometries);
        return v;
    }

    /**
     * Without a renderer there is no picking: a point in the viewport hits the geometry loaded
     * last.
     */
    public IGeometry getGeometryFromViewportCoordinates(int x, int y, boolean useTriangleTest) {
        if (geometries.isEmpty() || x < 0 || y < 0 || x >= width || y >= height)
            return null;
        return geometries.get(geometries.size() - 1);
    }

    /**
     * Writes a plain dark picture of the viewport's size, then tells the callback.
     */
    public void requestScreenshot(File file) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            VelroraDebug.printStackTrace(Log.ERROR, e);
            return;
        } finally {
            bitmap.recycle();
        }
        IVelroraSDKCallback cb = callback;
        if (cb != null)
            cb.onScreenshotSaved(file);
    }

    public static class IGeometryVector extends ArrayList<IGeometry> {
        public void delete() {
            clear();
        }
    }
}
