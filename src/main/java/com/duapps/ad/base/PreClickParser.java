package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.entity.AdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders ads by their links' pre-parse results: usable ones first, then those not parsed yet,
 * unusable ones last; the order within each group is kept.
 */
public class PreClickParser {

    public static List<AdData> sortListByResult(Context context, List<AdData> list) {
        final PreParseCacheParser parser = PreParseCacheParser.getInstance(context);
        List<AdData> sorted = new ArrayList<AdData>(list);
        Collections.sort(sorted, new Comparator<AdData>() {
            @Override
            public int compare(AdData a, AdData b) {
                return rank(parser.getResult(a.id)) - rank(parser.getResult(b.id));
            }
        });
        return sorted;
    }

    private static int rank(int result) {
        return result == PreParseCacheParser.RESULT_USABLE ? 0 : result == 0 ? 1 : 2;
    }
}
