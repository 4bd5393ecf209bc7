/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not part of this app): an ad.
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
