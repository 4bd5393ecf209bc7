/*
 * Base pager adapter that inflates one layout resource per page and reuses the views. destroyItem
 * detaches a page and queues its view, and instantiateItem takes a view from that queue before
 * inflating a new one. Subclasses supply content by overriding bindView, which runs on every
 * instantiation.
 */
package com.duapps.ad.offerwall.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 轮播适配
 */

public abstract class ToolboxPagerAdapter<T> extends PagerAdapter {
    private List<T> mDatas;
    private LayoutInflater mInflater;
    private Queue<View> mRecycleBin = new LinkedList<>(); // view处理池
    private int mResourceId;

    public ToolboxPagerAdapter(Context context, int resourceId, List<T> datas) {
        mInflater = LayoutInflater.from(context);
        mResourceId = resourceId;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mDatas == null ? 0 : mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container); // 获取视图
        // A view from the queue keeps its earlier binding, so bindView has to set everything it
        // shows.
        bindView(view, position); // 绑定数据
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycleView(view); // 回收视图
    }

    private View getView(ViewGroup container) {
        return mRecycleBin.isEmpty() ? createView(container) : mRecycleBin.poll();
    }

    private View createView(ViewGroup container) {
        return mInflater.inflate(mResourceId, container, false);
    }

    private void recycleView(View view) {
        mRecycleBin.offer(view);
    }

    public void bindView(View view, int position) {
        // do nothing by default
    }

}
