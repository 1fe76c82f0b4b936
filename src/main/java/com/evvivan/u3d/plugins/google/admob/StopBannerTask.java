package com.evvivan.u3d.plugins.google.admob;

import com.google.android.gms.ads.AdView;

/**
 * Runs on the UI thread and takes the banner down: the AdView leaves the banner layout, is
 * destroyed and is cleared from the controller. A second run finds no banner and does nothing.
 */
class StopBannerTask implements Runnable {
	final AdmobAdController controller;
	
	StopBannerTask(AdmobAdController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		AdView view = controller.bannerView;
		if (view == null) {
			return;
		}
		controller.bannerLayout.removeView(view);
		view.destroy();
		controller.bannerView = null;
	}
}
