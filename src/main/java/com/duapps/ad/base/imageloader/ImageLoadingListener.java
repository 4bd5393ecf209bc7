package com.duapps.ad.base.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Hears how one image download into a view goes. Calls come on the main thread.
 */
public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, int reason);

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadingCancelled(String imageUri, View view);
}
