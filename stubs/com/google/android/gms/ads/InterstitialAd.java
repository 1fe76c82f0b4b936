package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ads SDK's full-screen ad, which no registry here serves. A load is answered
 * on the main looper without a network; the ad then stays loaded until show(), which reports it
 * opened.
 */
public final class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;
	private AdRequest lastRequest;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** The request of the last load, for a test to read. */
	public AdRequest getLastRequest() {
		return lastRequest;
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
		AdRequest.answer(handler, adUnitId, adListener, () -> loaded = true);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		adListener.onAdOpened();
	}
}
