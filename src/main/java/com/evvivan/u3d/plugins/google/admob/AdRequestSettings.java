package com.evvivan.u3d.plugins.google.admob;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * The extras and child-directed mode of the last banner request, kept so that showInterstitial
 * asks for its interstitial with the same settings.
 */
class AdRequestSettings {
	final AdmobAdController controller;
	AdMobExtras extras;
	int childDirected;
	
	AdRequestSettings(AdmobAdController controller) {
		this.controller = controller;
	}
}
