package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener, which no registry here serves. Every event does nothing
 * until a subclass overrides it.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
