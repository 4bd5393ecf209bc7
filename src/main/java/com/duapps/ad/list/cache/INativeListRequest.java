package com.duapps.ad.list.cache;

import com.duapps.ad.list.AdListArrivalListener;

/**
 * A request for a list of ads of a placement, with a cache: fillList preloads it, loadList hands
 * it to the listener, loading first when it is empty.
 */
public interface INativeListRequest {
    void setListener(AdListArrivalListener listener);

    void fillList();

    void loadList();

    void clearCache();
}
