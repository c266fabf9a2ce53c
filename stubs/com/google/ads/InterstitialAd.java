/*
 * Stand-in for the ad service's full-screen ad, so that the app's ad calls run without the ad
 * SDK. It shows no ad and calls no network; it only logs what the app asks of it.
 */
package com.google.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private final String adUnitId;

	public InterstitialAd(Context context, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "load " + adUnitId);
	}

	public void show() {
		Log.i("InterstitialAd", "show " + adUnitId);
	}
}
