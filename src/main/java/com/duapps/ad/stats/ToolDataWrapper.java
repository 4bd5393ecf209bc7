package com.duapps.ad.stats;

import com.duapps.ad.entity.AdData;

/**
 * An ad with the place it came from, as the stats and the click handler take it.
 */
public class ToolDataWrapper {

    public final AdData data;
    public final String source;

    public ToolDataWrapper(AdData data) {
        this(data, null);
    }

    public ToolDataWrapper(AdData data, String source) {
        this.data = data;
        this.source = source;
    }
}
