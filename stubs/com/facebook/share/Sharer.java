package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer: not the real SDK. Only its result type.
 */
public interface Sharer {
    class Result {
    }
}
