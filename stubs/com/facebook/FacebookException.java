package com.facebook;

/**
 * Stand-in for the Facebook SDK's error: not the real SDK.
 */
public class FacebookException extends RuntimeException {
}
