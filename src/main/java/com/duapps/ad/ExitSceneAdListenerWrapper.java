/*
 * Forwards each ExitSceneAdListener callback to an optional inner listener and skips it when that
 * listener is null. Subclasses supply their own exit and more-games handling. onExit and
 * onEnterMoreGames run the abstract hook first and then forward, so the subclass handling runs
 * even with no inner listener.
 */
package com.duapps.ad;

import com.duapps.ad.ExitSceneAd.ExitSceneAdListener;

public abstract class ExitSceneAdListenerWrapper implements ExitSceneAdListener {

    /**
     * May be null; every forward checks it.
     */
    private ExitSceneAdListener mListener;

    public ExitSceneAdListenerWrapper(ExitSceneAdListener listener) {
        mListener = listener;
    }

    @Override
    public void onAdFail(int errorCode) {
        if (mListener != null) {
            mListener.onAdFail(errorCode);
        }

    }

    @Override
    public void onAdLoaded() {
        if (mListener != null) {
            mListener.onAdLoaded();
        }

    }

    @Override
    public void onAdDismissed() {
        if (mListener != null) {
            mListener.onAdDismissed();
        }
    }

    @Override
    public void onAdPresent() {
        if (mListener != null) {
            mListener.onAdPresent();
        }
    }

    @Override
    public void onAdClicked() {
        if (mListener != null) {
            mListener.onAdClicked();
        }
    }

    @Override
    public void onExit() {
        // The hook runs before forwarding, so if handleExit throws, the inner onExit is never
        // called.
        handleExit();
        if (mListener != null) {
            mListener.onExit();
        }
    }

    @Override
    public void onEnterMoreGames() {
        handleEnterMoreGames();
        if (mListener != null) {
            mListener.onEnterMoreGames();
        }
    }

    @Override
    public void onCancel() {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * 不依赖外层监听广告相关操作，直接处理退出游戏事件
     */
    public abstract void handleExit();

    /**
     * 不依赖外层监听广告相关操作，直接处理游戏内推事件
     */
    public abstract void handleEnterMoreGames();
}
