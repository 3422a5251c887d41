package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's share content: not the real SDK.
 */
public abstract class ShareContent {
}
