package com.evvivan.u3d.plugins.google.admob;

/**
 * Runs on the UI thread and shows the pending interstitial once it has loaded.
 */
class ShowInterstitialTask implements Runnable {
	final AdmobAdController controller;
	
	ShowInterstitialTask(AdmobAdController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		if (controller.interstitialAd.isLoaded()) {
			controller.interstitialAd.show();
			controller.interstitialPending = false;
		}
	}
}
