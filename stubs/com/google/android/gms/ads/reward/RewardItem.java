/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not part of this app): a reward.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
