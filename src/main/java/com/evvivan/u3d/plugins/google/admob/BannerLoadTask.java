/*
 * Runs on the UI thread to replace the banner. It detaches and clears the shared container layout
 * (creating it on first use), destroys any previous banner, and builds a new AdView with the
 * requested size code. It then re-adds the container as a full-screen overlay and places the
 * banner by a position code and pixel margins. Finally it starts the ad request and records the
 * extras and child-directed mode in the controller for later interstitials.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

class BannerLoadTask implements Runnable {
		final AdmobAdController controller;
		private final boolean hidden;
		private final int size;
		private final int position;
		private final int offsetHorizontal;
		private final int offsetVertical;
		private final AdMobExtras adMobExtras;
		private final int childDirectedMode;
		
		BannerLoadTask(
				AdmobAdController controller,
				boolean hidden,
				int size, 
				int position,
				int offsetHorizontal,
				int offsetVertical,
				AdMobExtras adMobExtras,
				int childDirectedMode) {
			
			this.controller = controller;
			this.hidden = hidden;
			this.size = size;
			this.position = position;
			this.offsetHorizontal = offsetHorizontal;
			this.offsetVertical = offsetVertical;
			this.adMobExtras = adMobExtras;
			this.childDirectedMode = childDirectedMode;
		}
		
		@Override
		public void run() {
			RelativeLayout.LayoutParams rllp = 
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// The container is removed from its parent before being re-added below, so only one
			// copy is ever attached to the content view.
			if (controller.bannerLayout != null) {
				FrameLayout parent = (FrameLayout) (controller.bannerLayout.getParent());
				if (parent != null) {
					parent.removeView(controller.bannerLayout);
				}
				
				controller.bannerLayout.removeAllViews();
			} else {
				controller.bannerLayout = new RelativeLayout(controller.activity);
			}
			
			if (controller.bannerView != null) {
				// Posts the stop task for the old view and clears bannerReady before the field is
				// overwritten.
				controller.destroyBanner();
			}
			
			controller.bannerHidden = hidden;
			
			controller.bannerView = new AdView(controller.activity);
			controller.bannerView.setAdUnitId(controller.bannerUnitId);
			controller.bannerView.setBackgroundColor(Color.TRANSPARENT);
			
			// Codes: 0 smart banner, 1 banner, 2 medium rectangle, 3 full banner, 4 leaderboard, 5
			// wide skyscraper; any other code falls back to smart banner.
			if (size == 0) {
		    	controller.bannerView.setAdSize(AdSize.SMART_BANNER);
	    	} else if (size == 1) {
		    	controller.bannerView.setAdSize(AdSize.BANNER);
	    	} else if (size == 2) {
	    		controller.bannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
	    	} else if (size == 3) {
	    		controller.bannerView.setAdSize(AdSize.FULL_BANNER);
	    	} else if (size == 4) {
	    		controller.bannerView.setAdSize(AdSize.LEADERBOARD);
	    	} else if (size == 5) {
	    		controller.bannerView.setAdSize(AdSize.WIDE_SKYSCRAPER);
	    	} else {
	    		controller.bannerView.setAdSize(AdSize.SMART_BANNER);
	    	}
			
			LinearLayout.LayoutParams llp = 
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.MATCH_PARENT);
			
			controller.activity.addContentView(controller.bannerLayout, llp);
			
			// Codes 0 to 2 are the top edge at center, left and right; 3 to 5 are the bottom edge
			// at center, left and right; 6 is the center; 7 and 8 are the vertical center at left
			// and right. Any other code adds no rules, so the banner sits top-left with no
			// margins.
			switch (position) {
			case 0:
				rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rllp.setMargins(
						offsetHorizontal, 
						offsetVertical, 
						0, 
						0);
				break;
			case 1:
				rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rllp.setMargins(
						offsetHorizontal, 
						offsetVertical, 
						0, 
						0);
				break;
			case 2:
				rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// Against a right edge, the horizontal offset becomes the right margin, so it
				// pushes the banner inward from that edge.
				rllp.setMargins(
						0, 
						offsetVertical, 
						offsetHorizontal, 
						0);
				break;
			case 3:
				rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Against the bottom edge, the vertical offset becomes the bottom margin. For
				// example, code 5 with offsets 10 and 20 leaves 10 px at the right and 20 px at
				// the bottom.
				rllp.setMargins(
						offsetHorizontal, 
						0, 
						0, 
						offsetVertical);
				break;
			case 4:
				rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rllp.setMargins(
						offsetHorizontal, 
						0, 
						0, 
						offsetVertical);
				break;
			case 5:
				rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rllp.setMargins(
						0, 
						0, 
						offsetHorizontal, 
						offsetVertical);
				break;
			case 6:
				rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rllp.setMargins(
						offsetHorizontal, 
						offsetVertical, 
						0, 
						0);
				break;
			case 7:
				rllp.addRule(RelativeLayout.CENTER_VERTICAL);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rllp.setMargins(
						offsetHorizontal, 
						offsetVertical, 
						0, 
						0);
				break;
			case 8:
				rllp.addRule(RelativeLayout.CENTER_VERTICAL);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rllp.setMargins(
						0, 
						offsetVertical, 
						offsetHorizontal, 
						0);
				break;
			default:
				break;
			}
			
			controller.bannerLayout.addView(controller.bannerView, rllp);
			// The container is always made visible; only the banner view follows the hidden flag,
			// and GONE also takes it out of layout.
			controller.bannerLayout.setVisibility(View.VISIBLE);
			if (!controller.bannerHidden) {
				controller.bannerView.setVisibility(View.VISIBLE);
			} else {
				controller.bannerView.setVisibility(View.GONE);
			}

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			if (adMobExtras != null) {
				adRequestBuilder.addNetworkExtras(adMobExtras);
			}
			
			// 1 tags the request as child-directed, 2 tags it as not child-directed, and any other
			// value leaves the tag unset.
			if (childDirectedMode == 1) {
				adRequestBuilder.tagForChildDirectedTreatment(true);
			} else if (childDirectedMode == 2) {
				adRequestBuilder.tagForChildDirectedTreatment(false);
			}
			
			// The emulator is always a test device. This real device is added only in test mode,
			// with a non-empty id, on a build not installed from the store.
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			if (controller.testMode && 
					!AdUtils.isEmpty(controller.testDeviceId) && 
					!AdUtils.isInstalledFromStore()) {
				adRequestBuilder.addTestDevice(controller.testDeviceId);
			}
			
			// The listener is attached before loadAd so the load callbacks for this request are
			// received.
			controller.bannerView.setAdListener(new BannerAdListener());
			
			controller.bannerView.loadAd(adRequestBuilder.build());
			
			// Recorded after the request starts; showInterstitial returns until this is set.
			controller.interstitialSettings = new AdRequestSettings(controller);
			controller.interstitialSettings.extras = adMobExtras;
			controller.interstitialSettings.childDirected = childDirectedMode;
		}
	}
