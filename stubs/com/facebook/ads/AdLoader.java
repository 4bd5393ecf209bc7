/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not part of this app): how the
 * stand-in ads load. A load answers on the main thread, and fails when the placement id is empty.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

class AdLoader {

    static void load(final Ad ad, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(ad.getPlacementId())) {
                listener.onError(ad, new AdError(AdError.INVALID_REQUEST_CODE, "Invalid placement id"));
            } else {
                onLoaded.run();
                listener.onAdLoaded(ad);
            }
        });
    }
}
