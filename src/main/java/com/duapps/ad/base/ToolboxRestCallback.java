package com.duapps.ad.base;

/**
 * Callback of a request to the DU ad server.
 */
public interface ToolboxRestCallback<T> {
    void onStart();

    void onSuccess(int code, T result);

    void onFail(int code, String reason);
}
