package com.velrora.sdk.jni;

/**
 * Stand-in for the AR engine's rotation: not the real SDK. Kept as Euler angles in radians.
 */
public class Rotation {

    private final Vector3d euler;

    public Rotation(Vector3d eulerRad) {
        euler = new Vector3d(eulerRad);
    }

    public Vector3d getEulerAngleRadians() {
        return new Vector3d(euler);
    }
}
