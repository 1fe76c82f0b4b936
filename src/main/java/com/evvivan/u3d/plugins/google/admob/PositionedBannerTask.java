/*
 * Builds a banner ad of a caller-given pixel size, places it in one of nine anchor positions
 * inside a full-screen RelativeLayout added over the activity content, and starts loading it. The
 * task works entirely through fields on AdmobAdController: it reuses or creates
 * controller.bannerLayout, replaces controller.bannerView, sets controller.bannerHidden and
 * controller.interstitialSettings. As a Runnable it is meant to be handed off and run later, and
 * it touches views, so it needs the UI thread. Each run tears down the previous banner before
 * building a new one, so repeated calls leave one banner on screen.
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

/**
 * Holds one banner request's settings; widthPx and heightPx are in pixels and converted to dp in
 * run.
 */
class PositionedBannerTask implements Runnable{
	
	private final int widthPx;
	private final int heightPx;
	private final int marginX;
	private final int marginY;
	private final int gravity;
	private final boolean hidden;
	private final AdMobExtras extras;
	/**
	 * 1 tags the request as child-directed, 2 tags it as not child-directed, and any other value
	 * leaves the tag unset.
	 */
	private final int childDirected;
	final AdmobAdController controller;
	
	PositionedBannerTask(	AdmobAdController controller,
						boolean hidden,
						int width,
						int height,
						int gravity,
						int marginX, int marginY,
						AdMobExtras extras,
						int childDirected)
	{
		this.controller=controller;
		this.hidden=hidden;
		this.widthPx=width;
		this.heightPx=height;
		this.marginX=marginX;
		this.marginY=marginY;
		this.gravity=gravity;		

		this.extras = extras;
		this.childDirected = childDirected;
	}
	
	@Override
	public void run(){			
		
		// WRAP_CONTENT params that the gravity switch below fills with alignment rules and
		// margins.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		
		// The layout is detached from its old parent and emptied first, because Android throws if
		// addContentView is given a view that already has a parent.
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

		// Adding 0.5 before the int cast rounds a positive fractional quotient to the nearest dp
		// instead of truncating it; for example, 640 px at density 2 gives 320 dp.
		int widthDp = (int) (widthPx / controller.density + 0.5f);
		int heightDp = (int) (heightPx / controller.density + 0.5f);
		controller.bannerView.setAdSize(new AdSize(widthDp, heightDp));
		
		
		controller.activity.addContentView(controller.bannerLayout,
				new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, 
							LayoutParams.FILL_PARENT));
		
		// Each side margin is set only on the anchored edge, such as right and bottom for RB;
		// centered cases use marginX as a left margin, which shifts the banner right. An unknown
		// gravity adds no rules or margins, so the banner sits at the layout's top-left corner.
		switch (gravity) {
		
		case 0: //CT
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.setMargins(marginX, marginY, 0, 0);				
				break;
		case 1: //LT
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.setMargins(marginX, marginY, 0, 0);
				break;
		case 2: //RT
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
				params.setMargins(0, marginY, marginX, 0);
				break;
		case 3: //CB
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);				
				params.setMargins(marginX, 0, 0, marginY);
				break;
		case 4: //LB
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.setMargins(marginX, 0, 0, marginY);
				break;
		case 5: //RB
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(0, 0, marginX, marginY);
				break;
		case 6: //CC
				params.addRule(RelativeLayout.CENTER_IN_PARENT);				
				params.setMargins(marginX, marginY, 0, 0);
				break;
		case 7: //LC
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.setMargins(marginX, marginY, 0, 0);
				break;
		case 8: //RC
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(0, marginY, marginX, 0);
				break;
		default:
				break;
		}			
		
		controller.bannerLayout.addView(controller.bannerView, params);
		// The layout is always made visible. Hiding uses GONE on the banner alone, so a hidden
		// banner takes no space but still loads its ad below.
		controller.bannerLayout.setVisibility(View.VISIBLE);
		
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
		// Only values 1 and 2 call tagForChildDirectedTreatment; any other value sends no
		// child-directed tag.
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
				
		// A fresh settings object keeps this banner's extras and child-directed value on the
		// controller for later interstitial requests.
		controller.interstitialSettings = new AdRequestSettings(controller);
		controller.interstitialSettings.extras = extras;
		controller.interstitialSettings.childDirected = childDirected;
	}
}
