/*
 * Callbacks for the outcome of a download-ad page request.
 */
package com.duapps.ad.offerwall.ads;

public interface AdsArrivalListener {
	public void onAdsArrival();
	
	public void onAdsError();
}
