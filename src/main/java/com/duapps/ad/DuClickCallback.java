package com.duapps.ad;

/**
 * Callback for the processing of an ad's click url.
 */
public interface DuClickCallback {
}
