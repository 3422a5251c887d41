package io.fabric.sdk.android;

/**
 * Stand-in for a Fabric kit: not the real SDK.
 */
public abstract class Kit {
}
