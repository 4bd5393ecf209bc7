/*
 * Checks at runtime that the host app's manifest declares two specific content providers, each
 * under an authority built from the app's package name plus a fixed suffix. checkManifestDeclared
 * relies on checkProviderDeclared. Any failed lookup makes checkManifestDeclared throw
 * IllegalArgumentException. The exception message spells out the provider entries the app must
 * add.
 */
package com.duapps.ad.games;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.duapps.ad.base.LogHelper;

public class ManifestUtils {

    private static final String TAG = "ManifestUtils";
    private static final String DUADCACHE_PROVIDER = "com.duapps.ad.stats.DuAdCacheProvider";
    private static final String MOBULA_CACHE_PROVIDER = "com.baidu.mobula.reportsdk.MobulaCacheProvider";

    /**
     * Returns normally when both providers check out. Otherwise it throws
     * IllegalArgumentException, and nothing inside catches it, so the caller's setup stops with a
     * message showing the expected provider elements.
     */
    public static void checkManifestDeclared(Context context) {
        if (!checkProviderDeclared(context)) {
            StringBuilder exceptionMsg = new StringBuilder();
            exceptionMsg.append("AndroidManifest declared error").append("\n")
                    .append("You will need to configure the AndroidManifest.xml").append("\n")
                    .append("<provider\n")
                    .append("            android:name=\"com.duapps.ad.stats.DuAdCacheProvider\"\n")
                    .append("            android:authorities=\"YourPakageName.DuAdCacheProvider\"\n")
                    .append("            android:exported=\"true\"></provider>")
                    .append("\n")
                    .append(" <provider\n")
                    .append("            android:name=\"com.baidu.mobula.reportsdk.MobulaCacheProvider\"\n")
                    .append("            android:authorities=\"YourPakageName.duscene.MobulaCacheProvider\"\n")
                    .append("            android:exported=\"false\"/>");
            throw new IllegalArgumentException(exceptionMsg.toString());
        }
    }

    /**
     * Returns true only when both provider classes load and both components are declared with the
     * exact expected authorities. A missing class, an undeclared component (getProviderInfo throws
     * NameNotFoundException) or any other exception is logged and yields false.
     */
    private static boolean checkProviderDeclared(Context context) {
        boolean isDeclare = false;
        try {
            PackageManager pm = context.getPackageManager();
            Class<?> adCacheProviderCls = Class.forName(DUADCACHE_PROVIDER);
            ComponentName componentName = new ComponentName(context, adCacheProviderCls);
            ProviderInfo providerInfo = pm.getProviderInfo(componentName, PackageManager.GET_META_DATA);
            boolean isAdCacheProvider = false;
            if (providerInfo != null) {
                // For a package named com.example.game the authority must equal
                // com.example.game.DuAdCacheProvider exactly, since equals is case-sensitive.
                String authority = context.getPackageName() + ".DuAdCacheProvider";
                isAdCacheProvider = providerInfo.authority.equals(authority);
            }
            Class<?> sdkCacheProviderCls = Class.forName(MOBULA_CACHE_PROVIDER);
            ComponentName sdkComponentName = new ComponentName(context, sdkCacheProviderCls);
            ProviderInfo sdkProviderInfo = pm.getProviderInfo(sdkComponentName, PackageManager.GET_META_DATA);
            boolean isSdkCacheProvider = false;
            if (sdkProviderInfo != null) {
                String sdkAuthority = context.getPackageName() + ".duscene.MobulaCacheProvider";
                isSdkCacheProvider = sdkProviderInfo.authority.equals(sdkAuthority);
            }
            // Both must match. An exception in either lookup skips this line, so isDeclare keeps
            // its initial false.
            isDeclare = isAdCacheProvider && isSdkCacheProvider;
        } catch (Exception e) {
            LogHelper.e(TAG, e.toString());
        }
        return isDeclare;
    }
}
