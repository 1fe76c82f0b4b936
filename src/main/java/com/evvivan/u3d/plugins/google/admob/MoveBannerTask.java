package com.evvivan.u3d.plugins.google.admob;

import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

/**
 * Runs on the UI thread and places the banner by a left margin and a vertical margin, counted
 * from the top when verticalPosition is 0 and from the bottom otherwise.
 */
class MoveBannerTask implements Runnable {
	private final int relativeHorizontalOffset;
	private final int relativeVerticalOffset;
	private final int verticalPosition;
	final AdmobAdController controller;
	
	MoveBannerTask(
			AdmobAdController controller,
			int relativeHorizontalOffset,
			int relativeVerticalOffset,
			int verticalPosition) {
		
		this.controller = controller;
		this.relativeHorizontalOffset = relativeHorizontalOffset;
		this.relativeVerticalOffset = relativeVerticalOffset;
		this.verticalPosition = verticalPosition;
	}
	
	@Override
	public void run() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = relativeHorizontalOffset;
		if (verticalPosition == 0) {
			params.topMargin = relativeVerticalOffset;
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = relativeVerticalOffset;
		}
		controller.bannerView.setLayoutParams(params);
	}
}
