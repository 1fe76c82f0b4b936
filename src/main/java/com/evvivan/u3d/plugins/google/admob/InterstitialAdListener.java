/*
 * Forwards AdMob interstitial callbacks to the AdmobAdController singleton. Loaded reports ready,
 * opened reports shown, closed reports closed, and leaving the app reports a click. Load failures
 * are named before they are passed on.
 */
package com.evvivan.u3d.plugins.google.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

//========================================================================================
class InterstitialAdListener extends AdListener {
//========================================================================================
	@Override
	//----
	public void onAdClosed() {
	//----
		AdmobAdController.getInstance().notifyInterstitialClosed();
	}

	@Override
	//----
	public void onAdFailedToLoad(int error) {
	//----
		String errDesc;
		// Known AdRequest error codes map to their names. Any other code is sent as its decimal
		// text, for example "42".
		switch (error) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errDesc = "INTERNAL_ERROR";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errDesc = "INVALID_REQUEST";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errDesc = "NETWORK_ERROR";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errDesc = "NO_FILL";
			break;
		default:
			errDesc = String.valueOf(error);
		}
		AdmobAdController.getInstance().notifyInterstitialFailed(errDesc);
	}

	@Override
	//----
	public void onAdLeftApplication() {
	//----
		AdmobAdController.getInstance().notifyInterstitialClicked();
	}

	@Override
	//----
	public void onAdLoaded() {
	//----
		AdmobAdController.getInstance().notifyInterstitialReady();
	}

	@Override
	//----
	public void onAdOpened() {
	//----
		AdmobAdController.getInstance().notifyInterstitialShown();
	}
}
