/*
 * Loads or shows the controller's interstitial by writing directly into AdmobAdController fields.
 * The first run creates the ad with the controller's unit id and an InterstitialAdListener. On
 * later runs a loaded ad is either shown or, for modal requests, marked pending. Otherwise a
 * request is built with extras, child-directed tagging and test devices, interstitialPending is
 * set, and the ad is loaded.
 */
package com.evvivan.u3d.plugins.google.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

//========================================================================================
class InterstitialLoader implements Runnable {
//========================================================================================
	private final boolean modal;
	private final AdMobExtras extras;
	private final int childDirectedFlag;
	final AdmobAdController owner;

	//----
	InterstitialLoader(AdmobAdController owner, boolean modal, AdMobExtras extras,
			final int childDirectedFlag) {
	//----
		this.owner = owner;
		this.modal = modal;
		this.extras = extras;
		this.childDirectedFlag = childDirectedFlag;
	}

	//----
	@Override
	public void run() {
	//----
		owner.interstitialBlocked = modal;
		if (owner.interstitialAd == null) {
			owner.interstitialAd = new InterstitialAd(owner.activity);
			owner.interstitialAd.setAdUnitId(owner.interstitialUnitId);
			owner.interstitialAd.setAdListener(new InterstitialAdListener());
		}
		else {
			// A loaded ad is not requested again. A modal one stays pending, otherwise
			// it is shown at once.
			if (owner.interstitialAd.isLoaded()) {
				if (modal) {
					owner.interstitialPending = true;
				}
				else {
					owner.interstitialAd.show();
					owner.interstitialPending = false;
				}
				return;
			}
		}
		AdRequest.Builder builder = new AdRequest.Builder();
		if (extras != null) {
			builder.addNetworkExtras(extras);
		}
		// Flag 1 tags the request as child-directed and 2 tags it as not child-directed. Any other
		// value leaves the tag unset.
		if (childDirectedFlag == 1) {
			builder.tagForChildDirectedTreatment(true);
		}
		else if (childDirectedFlag == 2) {
			builder.tagForChildDirectedTreatment(false);
		}
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		// The emulator is always a test device. The configured device is added only in test mode,
		// with a non-blank id, and when no recognised store installed the app.
		if (owner.testMode && !AdUtils.isEmpty(owner.testDeviceId) && !AdUtils.isInstalledFromStore()) {
			builder.addTestDevice(owner.testDeviceId);
		}
		owner.interstitialPending = true;
		owner.interstitialAd.loadAd(builder.build());
	}

}
