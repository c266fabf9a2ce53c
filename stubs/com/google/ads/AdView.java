/*
 * Stand-in for the ad service's banner, so that the layouts inflate and the app's ad calls run
 * without the ad SDK. It is an empty view group: it shows no ad and calls no network.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "banner requested");
	}

	public void destroy() {
	}
}
