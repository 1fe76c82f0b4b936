package com.evvivan.u3d.plugins.google.admob;

import android.view.View;

/**
 * Runs on the UI thread and hides the loaded banner as GONE, so it takes no space.
 */
class HideBannerTask implements Runnable {
	final AdmobAdController controller;
	
	HideBannerTask(AdmobAdController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		controller.bannerHidden = true;
		controller.bannerView.setVisibility(View.GONE);
	}
}
