/*
 * Reports whether ads are enabled by reading ClientState; isAdDisabled is simply its negation.
 */
package com.admob.ads;

import com.ipl.iplclient.core.ClientState;

/**
 * 广告启用与否的Check Util
 * 
 * 
 */
public class AdEnabledChecker {

    public static boolean isAdEnabled() {
        return ClientState.isEnabled();
    }

    public static boolean isAdDisabled() {
        return !isAdEnabled();
    }
}
