package com.duapps.ad.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.NativeAdFBWrapper;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * Checks the SDK makes before it asks for ads.
 */
public class Utils {

    /** A sid names a placement and must be positive. */
    public static void checkSid(int sid) {
        if (sid <= 0) {
            throw new IllegalArgumentException("sid must be positive: " + sid);
        }
    }

    public static boolean checkNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        if (pkgName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the Facebook ad SDK is in the app. */
    public static boolean isFacebookAvailable() {
        try {
            Class.forName("com.facebook.ads.NativeAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isFacebookNativeAd(DuNativeAd ad) {
        return ad.getRealSource() instanceof NativeAdFBWrapper;
    }

    /** Whether the ad is an AdMob app-install ad; no channel of DuNativeAd gives one. */
    public static boolean isAdmobInstall(DuNativeAd ad) {
        return isSourceType(ad, "admob_install");
    }

    /** Whether the ad is an AdMob content ad; no channel of DuNativeAd gives one. */
    public static boolean isAdmobContent(DuNativeAd ad) {
        return isSourceType(ad, "admob_content");
    }

    private static boolean isSourceType(DuNativeAd ad, String type) {
        NativeAd source = ad.getRealSource();
        return source != null && type.equals(source.getSourceType());
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Lets go of the images of a finishing activity's views, so their bitmaps can be freed. */
    public static void destroyActivityViews(Activity activity) {
        if (activity != null && activity.isFinishing() && activity.getWindow() != null) {
            releaseImages(activity.getWindow().getDecorView());
        }
    }

    private static void releaseImages(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseImages(group.getChildAt(i));
            }
        }
    }
}
