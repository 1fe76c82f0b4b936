package com.evvivan.u3d.plugins.google.admob;

import android.view.View;

/**
 * Runs on the UI thread and makes the loaded banner visible.
 */
class ShowBannerTask implements Runnable {
	final AdmobAdController controller;
	
	ShowBannerTask(AdmobAdController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		controller.bannerHidden = false;
		controller.bannerView.setVisibility(View.VISIBLE);
	}
}
