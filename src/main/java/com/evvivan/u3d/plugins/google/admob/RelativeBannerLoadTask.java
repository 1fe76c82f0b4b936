/*
 * Builds a banner ad of a chosen standard AdSize, offsets it from the top-left of a full-screen
 * RelativeLayout added over the activity content, and starts loading it. All state lives on
 * AdmobAdController: the task reuses or creates bannerLayout, replaces bannerView, and sets
 * bannerHidden and interstitialSettings. Each run removes the previous banner first, so repeated
 * calls leave one banner. It changes views, so it needs the UI thread.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

class RelativeBannerLoadTask implements Runnable{
	
	/**
	 * Index into the switch in run; 0 and any unlisted value select SMART_BANNER.
	 */
	private final int adSizeType;
	private final int marginLeft;
	private final int marginTop;
	private final boolean hidden;
	private final AdMobExtras extras;
	private final int childDirected;
	final AdmobAdController controller;
	
	RelativeBannerLoadTask(	AdmobAdController controller,
									boolean hidden,
									int sizeType,
									int marginLeft, 
									int marginTop,
									AdMobExtras extras,
									int childDirected)
	{
		this.controller=controller;
		this.hidden=hidden;
		this.adSizeType=sizeType;
		this.marginLeft=marginLeft;
		this.marginTop=marginTop;
		
		this.extras = extras;
		this.childDirected = childDirected;
	}
	
	@Override
	public void run(){			
		
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		
		// The layout is detached from its old parent and emptied before it is added again below,
		// because a view with a parent cannot be passed to addContentView.
		if (controller.bannerLayout != null) {

			final FrameLayout parent = (FrameLayout) controller.bannerLayout.getParent();
			if(parent != null) {
				parent.removeView(controller.bannerLayout);
			}	
			controller.bannerLayout.removeAllViews();
			
		} else {
			
			controller.bannerLayout = new RelativeLayout(controller.activity);
		}
		if (controller.bannerView != null) {
			controller.destroyBanner();			
		}		
		controller.bannerHidden=hidden;
		controller.bannerView = new AdView(controller.activity);
		controller.bannerView.setAdUnitId(controller.bannerUnitId);	
		controller.bannerView.setBackgroundColor(Color.TRANSPARENT);
		// For example, 2 picks MEDIUM_RECTANGLE, while 7 falls through to the default and gets
		// SMART_BANNER like 0.
		switch(adSizeType){
		case 0:
			controller.bannerView.setAdSize(AdSize.SMART_BANNER);
			break;
		case 1:
			controller.bannerView.setAdSize(AdSize.BANNER);
			break;
		case 2:
			controller.bannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			break;
		case 3:
			controller.bannerView.setAdSize(AdSize.FULL_BANNER);
			break;
		case 4:
			controller.bannerView.setAdSize(AdSize.LEADERBOARD);
			break;
		case 5:
			controller.bannerView.setAdSize(AdSize.WIDE_SKYSCRAPER);
			break;
		default:
			controller.bannerView.setAdSize(AdSize.SMART_BANNER);
			break;		
		}
		
		controller.activity.addContentView(controller.bannerLayout,
				new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 
						LayoutParams.FILL_PARENT));
		
		// The params carry no alignment rules, so the banner sits at the top-left and the margins
		// offset it. The left margin is skipped only when the type is exactly 0; an unknown type
		// such as 7 still gets it, even though it is also a smart banner. The top margin is always
		// applied.
		if(adSizeType!=0){
			params.leftMargin=marginLeft;
		}	
		params.topMargin=marginTop;
		
		controller.bannerLayout.addView(controller.bannerView, params);
		controller.bannerLayout.setVisibility(View.VISIBLE);
		
		// GONE is set on the banner alone, not the layout, so a hidden banner takes no space but
		// still loads.
		if(!controller.bannerHidden){
			controller.bannerView.setVisibility(View.VISIBLE);
		}else{
			controller.bannerView.setVisibility(View.GONE);
		}		
		
		/****************************************************************************
		 * The emulator is always registered as a test device. The configured
		 * test device ID is added only in test mode, when it is set and the
		 * app was not installed from the store.
		 ****************************************************************************/
		AdRequest.Builder builder = new AdRequest.Builder();
		
		if (extras != null) {
			builder.addNetworkExtras(extras);
		}
		// Only 1 and 2 set the child-directed tag; other values leave it unset.
		if(childDirected == 1) {
			builder.tagForChildDirectedTreatment(true);
		} else if (childDirected == 2) {
			builder.tagForChildDirectedTreatment(false);
		}
		
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);		
		if( controller.testMode && !AdUtils.isEmpty(controller.testDeviceId)
				&& !AdUtils.isInstalledFromStore()) {
			builder.addTestDevice(controller.testDeviceId);
		}
		
		controller.bannerView.setAdListener(new BannerAdListener());
		controller.bannerView.loadAd(builder.build());
		
		// The same extras and child-directed value are stored on the controller for later
		// interstitial requests.
		controller.interstitialSettings = new AdRequestSettings(controller);
		controller.interstitialSettings.extras = extras;
		controller.interstitialSettings.childDirected = childDirected;
	}
}
