/*
 * Base FrameLayout for header tool views that accept ad lists, report whether they are full, and
 * pass clicks on downloadable ads to a ToolClickHandler. Subclasses supply setData, addData,
 * isFull, createView and refresh, while onResume, onPause and onDestroy are empty hooks they may
 * override.
 */
package com.duapps.ad.offerwall.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.ToolClickHandler;
import com.duapps.ad.stats.ToolDataWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具类View接口
 */
public abstract class IToolView extends FrameLayout {

    protected Context mContext;
    protected ToolClickHandler mClickHandler;
    /**
     * Starts empty, so subclasses can add to it at once.
     */
    protected List<NativeAd> mData = new ArrayList<NativeAd>();
    
    /**
     * Starts true; not read in this class.
     */
    protected boolean needRefresh = true;
    /**
     * Stays 0 until setPosOffset is called.
     */
    protected int posOffset = 0;

    public IToolView(Context context) {
	super(context);
	mContext = context;
    }

    /**
     * 设置pos的偏移量
     * @param offset
     */
    public void setPosOffset(int offset) {
	posOffset = offset;
    }
    
    /**
     * 设置点击事件处理类
     *
     * @param handler
     */
    public void setClickHandler(ToolClickHandler handler) {
	mClickHandler = handler;
    }
    /**
     * 处理点击事件
     *
     * @param ad
     */
    protected void handleClick(NativeAd ad) {
	// A handler is created on the first click if none was set; ads that are not DL wrappers are
	// ignored.
	if (mClickHandler == null) {
	    mClickHandler = new ToolClickHandler(mContext);
	}
	if(ad instanceof NativeAdDLWrapper){
	    mClickHandler.handleClick(new ToolDataWrapper(((NativeAdDLWrapper)ad).getAdData(),"offerwall"));
	}
	 
    }

    /**
     * 填充视图
     *
     * @param ads
     */
    public abstract List<NativeAd> setData(List<NativeAd> ads);

    /**
     * 添加广告数据
     *
     * @param ads
     */
    public abstract List<NativeAd> addData(List<NativeAd> ads);

    /**
     * 是否已满
     *
     * @return
     */
    public abstract boolean isFull();

    /**
     * 创建视图
     *
     * @return
     */
    public abstract IToolView createView();

    /**
     * 重新显示
     */
    public void onResume() {
    }

    /**
     * 跳转到其他界面
     */
    public void onPause() {

    }

    /**
     * 销毁View
     */
    public void onDestroy() {

    }

    /**
     * 请求新数据
     */
    public abstract void refresh();
}
