package com.velrora.sdk.jni;

import java.io.File;

/**
 * Stand-in for the AR engine's geometry: not the real SDK. It keeps its pose and scale; the
 * vectors and rotations are copied in and out, as the native ones are.
 */
public class IGeometry {

    private final File file;
    /**
     * New geometries start on the first tracked coordinate system.
     */
    private int coordinateSystemID = 1;
    private Vector3d translation = new Vector3d(0, 0, 0);
    private Rotation rotation = new Rotation(new Vector3d(0, 0, 0));
    private float scale = 1;

    /**
     * The native wrapper's constructor (IToolboxCallback); no native object here.
     */
    public IGeometry(long cPtr, boolean cMemoryOwn) {
        this(null);
    }

    IGeometry(File file) {
        this.file = file;
    }

    /**
     * The stand-in's own: the model file it was created from.
     */
    public File getFile() {
        return file;
    }

    public int getCoordinateSystemID() {
        return coordinateSystemID;
    }

    public void setCoordinateSystemID(int coordinateSystemID) {
        this.coordinateSystemID = coordinateSystemID;
    }

    public Vector3d getTranslation() {
        return new Vector3d(translation);
    }

    public void setTranslation(Vector3d translation) {
        this.translation = new Vector3d(translation);
    }

    public Rotation getRotation() {
        return new Rotation(rotation.getEulerAngleRadians());
    }

    public void setRotation(Rotation rotation) {
        this.rotation = new Rotation(rotation.getEulerAngleRadians());
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
