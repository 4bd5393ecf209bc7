/*
 * Displays an ad's cover image in one full-size child ImageView. Both setNativeAd overloads pass
 * the ad's cover URL to the shared ImageDownloader, which fills that view.
 */
package com.duapps.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * Shows an ad's media: its cover image.
 */
public class DuAdMediaView extends FrameLayout {

    private final ImageView mImage;
    private boolean mAutoPlay;

    public DuAdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage = new ImageView(context);
        // CENTER_CROP fills the whole view and cuts off the overflow, so images of another aspect
        // ratio are cropped rather than letterboxed.
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether a video would play by itself; the media shown here are images. */
    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setNativeAd(NativeAd ad) {
        ImageDownloader.getInstance().download(ad.getAdCoverImageUrl(), mImage);
    }

    /**
     * This overload reads the DuNativeAd's current image URL, which is null until its load has
     * delivered an ad.
     */
    public void setNativeAd(DuNativeAd ad) {
        ImageDownloader.getInstance().download(ad.getImageUrl(), mImage);
    }
}
