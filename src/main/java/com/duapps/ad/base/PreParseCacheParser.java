/*
 * Checks in the background whether each ad's link reaches the store page of the ad's package.
 * pushPreParseList queues one task per ad on a single worker thread; each task follows redirects
 * one hop at a time, up to MAX_REDIRECTS, stores RESULT_USABLE or RESULT_UNUSABLE under the ad id
 * and sends the result as a local broadcast. getResult reads the stored results and gives 0 for
 * ads not yet checked.
 */
package com.duapps.ad.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.entity.AdData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resolves ads' links ahead of a click, in the background. A link is usable when it leads, itself
 * or through redirects, to the store page of the ad's package. Each result is sent as the local
 * broadcast ACTION_NOTIFY_PREPARSE_CACHE_RESULT and kept for PreClickParser.
 */
public class PreParseCacheParser {

    private static final String TAG = "PreParseCacheParser";
    public static final String ACTION_NOTIFY_PREPARSE_CACHE_RESULT = "action_notify_preparse_cache_result";
    public static final String EXTRA_AD_ID = "ad_id";
    public static final String EXTRA_PARSE_RESULT_TYPE = "parse_result_type";
    public static final int RESULT_USABLE = 1;
    public static final int RESULT_UNUSABLE = 2;
    private static final int MAX_REDIRECTS = 5;
    private static final int TIMEOUT_MS = 10000;

    private static PreParseCacheParser sInstance;

    private final Context mContext;
    /**
     * A single worker thread runs the checks one after another in push order; pushing the same ad
     * again checks it again and overwrites its earlier result.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * A concurrent map, because the worker thread writes results while other threads read them.
     */
    private final Map<Long, Integer> mResults = new ConcurrentHashMap<Long, Integer>();

    private PreParseCacheParser(Context context) {
        // Keeps the application context, so the shared instance holds no reference to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized PreParseCacheParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreParseCacheParser(context);
        }
        return sInstance;
    }

    public void pushPreParseList(List<AdData> list) {
        for (final AdData data : list) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    int result = resolve(data.adUrl, data.pkgName) ? RESULT_USABLE : RESULT_UNUSABLE;
                    mResults.put(data.id, result);
                    LogHelper.d(TAG, "pre-parse " + data.pkgName + ": " + result);
                    Intent intent = new Intent(ACTION_NOTIFY_PREPARSE_CACHE_RESULT);
                    intent.putExtra(EXTRA_AD_ID, data.id);
                    intent.putExtra(EXTRA_PARSE_RESULT_TYPE, result);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            });
        }
    }

    /** The result of an ad's pre-parse: 0 while none, else RESULT_USABLE or RESULT_UNUSABLE. */
    int getResult(long adId) {
        Integer result = mResults.get(adId);
        return result == null ? 0 : result;
    }

    private static boolean resolve(String link, String pkgName) {
        // At most six links are examined, the original plus five redirects; a null link, from a
        // failed request or a missing Location header, ends the loop as unusable.
        for (int i = 0; link != null && i <= MAX_REDIRECTS; i++) {
            Uri uri = Uri.parse(link);
            if (isStorePage(uri)) {
                return pkgName != null && pkgName.equals(uri.getQueryParameter("id"));
            }
            // A link with any other scheme cannot be requested, so it ends the check as unusable.
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                return false;
            }
            link = redirectOf(link);
        }
        return false;
    }

    private static boolean isStorePage(Uri uri) {
        return "market".equals(uri.getScheme())
                || ("play.google.com".equals(uri.getHost()) && uri.getPath() != null
                && uri.getPath().startsWith("/store/apps/details"));
    }

    private static String redirectOf(String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            // Redirects are not followed automatically, so that each hop's Location can be checked
            // for a store page before it is requested.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                int code = connection.getResponseCode();
                // Only a 3xx response gives a next link; any other status code ends the check.
                return code / 100 == 3 ? connection.getHeaderField("Location") : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a time-out or a malformed URL, gives null, which resolve treats
            // as unusable.
            return null;
        }
    }
}
