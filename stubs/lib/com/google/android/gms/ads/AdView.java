/*
 * Stand-in for Google Mobile Ads (not served as a jar; an ad service is not rebuilt here).
 * A grey strip with the word "Ad" where the banner would show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdSize(AdSize adSize) {
		setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Does nothing: no ad is requested, and the unit id is never kept.
	 */
	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
