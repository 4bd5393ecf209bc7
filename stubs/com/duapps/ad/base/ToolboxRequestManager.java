/*
 * Stand-in for the DU ad server's offer-list API, which is an ad service and not part of this app.
 * It answers from offer_inventory.json beside it (plain ads whose images are the placeholder PNGs
 * in ads/ and whose links are their packages' store pages), off the main thread as the server
 * would, page by page; with no network it fails as a request would.
 */
package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;
import com.duapps.ad.internal.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ToolboxRequestManager {

    private static final String INVENTORY = "offer_inventory.json";
    private static ToolboxRequestManager sInstance;

    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private ToolboxRequestManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ToolboxRequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToolboxRequestManager(context);
        }
        return sInstance;
    }

    /** Asks for page pn (from 1) of size ps of the offer list of sid. */
    public void getNativeOfferWall(final int sid, final int pn, final ToolboxRestCallback<AdModel> callback,
            final int ps) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                if (!Utils.checkNetWork(mContext)) {
                    callback.onFail(-1, "network unavailable");
                    return;
                }
                try {
                    List<AdData> inventory = readInventory();
                    AdModel model = new AdModel();
                    model.total = inventory.size();
                    model.pn = pn;
                    model.ps = ps;
                    int from = Math.max(0, (pn - 1) * ps);
                    for (int i = from; i < Math.min(from + ps, inventory.size()); i++) {
                        model.list.add(inventory.get(i));
                    }
                    callback.onSuccess(200, model);
                } catch (Exception e) {
                    callback.onFail(500, e.toString());
                }
            }
        });
    }

    private static List<AdData> readInventory() throws Exception {
        InputStream in = ToolboxRequestManager.class.getResourceAsStream(INVENTORY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        JSONArray ads = new JSONObject(out.toString("UTF-8")).getJSONArray("ads");
        List<AdData> list = new ArrayList<AdData>();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            AdData data = new AdData();
            data.id = ad.getLong("id");
            data.pkgName = ad.getString("pkgName");
            data.name = ad.getString("name");
            data.shortDesc = ad.optString("shortDesc");
            data.icon = imageUrl(ad.optString("icon"));
            data.imageUrl = imageUrl(ad.optString("image"));
            data.buttonDes = ad.optString("buttonDes");
            data.rating = (float) ad.optDouble("rating", 0);
            data.adUrl = ad.optString("adUrl");
            data.preParseCacheType = ad.optInt("preParseCacheType");
            data.pos = i;
            list.add(data);
        }
        return list;
    }

    private static String imageUrl(String path) {
        URL url = path.isEmpty() ? null : ToolboxRequestManager.class.getResource(path);
        return url == null ? null : url.toString();
    }
}
