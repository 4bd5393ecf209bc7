/*
 * Abstract channel that adds a which field with two channel constants, and a reset that clears the
 * error and requested flags so the channel can be requested again.
 */
package com.duapps.ad.entity.strategy;

import android.content.Context;

public abstract class BaseListChannel<T> extends BaseChannel<T> {

	public int which;
	public static final int CHANNLE_FB = 1;
	public static final int CHANNLE_DL = 2;
	
	public BaseListChannel(Context context, int sid, long weight) {
		super(context, sid, weight);

	}
	
	
	public void resetState() {
		isError = false;
		isRequested = false;
	}

}
