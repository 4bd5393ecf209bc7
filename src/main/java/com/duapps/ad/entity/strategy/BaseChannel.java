/*
 * Base class for ad channels that holds the channel's flags, weight, context and sid, with empty
 * defaults for the cache methods that subclasses override. Its data callback passes every click on
 * to the registered InternalNativeCallback. It passes errors on only when the latest refresh was a
 * fill, so setMobulaCallBack and refresh must run first for anything to be forwarded.
 */
package com.duapps.ad.entity.strategy;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.internal.utils.Utils;

public class BaseChannel<T> {

	public volatile boolean isTimeOut;
	public volatile boolean isRequested;
	public volatile boolean isError;
	public long wt;
	public String iType;
	public volatile boolean isRefreshing;
	public long startTime;
	public int mPriority;
	protected Context mContext;
	protected int mSID;
	private boolean mIsFromFill;
	protected DuAdDataCallBack mDataCallback = new DuAdDataCallBack() {
		@Override
		public void onAdLoaded(NativeAd ad) {
		}

		// Errors are dropped unless refresh(true) was the latest refresh call and a callback has
		// been set.
		@Override
		public void onAdError(AdError error) {
			// 如果是fill
			if (mIternalNativeCallback != null && mIsFromFill) {
				mIternalNativeCallback.onAdError(BaseChannel.this, error);
			}
		}

		@Override
		public void onAdClick() {
			if (mIternalNativeCallback != null) {
				mIternalNativeCallback.onAdClick(BaseChannel.this);
			}
		}
	};
	protected InternalNativeCallback mIternalNativeCallback;

	public BaseChannel(Context context, int sid, long weight) {
		this(context, sid, weight, "");
	}

	public BaseChannel(Context context, int sid, long weight, String iType) {

		this.wt = weight;
		mContext = context;
		mSID = sid;
		this.iType = iType;
		Utils.checkSid(sid);

	}

	public int getCacheSize() {
		return 0;
	}

	public void refresh(boolean isFill) {
		// Remembers whether this refresh is a fill, which decides if later load errors reach the
		// internal callback.
		mIsFromFill = isFill;
	}

	public T poll() {
		return null;
	}

	public int getValidCount() {
		return 0;
	}

	public void onDestroy() {

	}

	public void clearCache() {

	}

	public void setMobulaCallBack(InternalNativeCallback callback) {
		mIternalNativeCallback = callback;
	}
}
