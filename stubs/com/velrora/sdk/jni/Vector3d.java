package com.velrora.sdk.jni;

/**
 * Stand-in for the AR engine's 3D vector: not the real SDK.
 */
public class Vector3d {

    private float x;
    private float y;
    private float z;

    public Vector3d(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    Vector3d(Vector3d v) {
        this(v.x, v.y, v.z);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setZ(float z) {
        this.z = z;
    }
}
