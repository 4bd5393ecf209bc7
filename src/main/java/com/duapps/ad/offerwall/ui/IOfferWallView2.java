package com.duapps.ad.offerwall.ui;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.List;

/**
 * OfferWall请求的回调
 */
public interface IOfferWallView2 {

    /**
     * 开始加载数据
     *
     * @param isFirst true:首页，false:加载更多
     */
    public void startLoading(boolean isFirst);

    /**
     * 加载完毕,刷新数据
     *
     * @param isFirst true:首页，false:加载更多
     * @param time
     */
    public void stopLoading(boolean isFirst, long time);

    /**
     * 刷新原生Offerwall布局
     *
     * @param ads
     */
    public void refreshNativeOfferWall(List<NativeAd> ads);

    /**
     * 刷新DL列表offerwall数据
     *
     * @param ads
     */
    public void refreshDLOfferWall(List<NativeAd> ads);

    /**
     * 展示单个推广位的数据
     *
     * @param position 推广位置
     * @param time 
     */
    public void showSingleBannerView(int position, long time);

    /**
     * 加载完毕
     */
    public void loadOver();

    /**
     * 错误视图
     *
     * @param isFirst
     * @param errCode
     * @param time
     */
    public void showErrorView(boolean isFirst, int errCode, long time);

}
