/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not part of this app): a banner's
 * size.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    /** The height, in dp. */
    public final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
