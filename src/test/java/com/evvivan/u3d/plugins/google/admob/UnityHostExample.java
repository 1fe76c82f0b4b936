package com.evvivan.u3d.plugins.google.admob;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, and no more: it starts an activity, grants the manifest's permissions as
 * Android's installer would, sets UnityPlayer.currentActivity, then calls the plug-in as the
 * game's script does. Each message the game receives is logged under the tag "Unity".
 * Run it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void playAsTheGame() {
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		shadowOf(activity.getApplication()).grantPermissions(
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		UnityPlayer.currentActivity = activity;

		AdmobAdController ads = AdmobAdController.getInstance();
		ads.setAdUnitIds(" banner-unit ", "interstitial-unit", true);
		System.out.println("Game: a BANNER at the bottom centre, 10 px up, extras k=v");
		ads.loadBanner(1, 3, 0, 10, "k=v");
		idle();
		print(ads.bannerView);

		System.out.println("Game: hide, then show the banner");
		ads.hideBanner();
		print(ads.bannerView);
		ads.showBanner();
		print(ads.bannerView);

		System.out.println("Game: a modal interstitial, then show it");
		ads.loadInterstitial(true, "", 0);
		idle();
		ads.showPendingInterstitial();
		idle();

		System.out.println("Game: the ad size of code 1 is " + ads.getAdSizeString(1));
		System.out.println("Game: the activity ends");
		ads.onDestroy();
		System.out.println("Banner after the end: " + ads.bannerView);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(AdView banner) {
		idle();
		System.out.println("Banner: " + banner.getWidth() + "x" + banner.getHeight() + " px at ("
				+ banner.getLeft() + "," + banner.getTop() + ") in a "
				+ ((View) banner.getParent()).getWidth() + "x"
				+ ((View) banner.getParent()).getHeight() + " layout, "
				+ (banner.getVisibility() == View.VISIBLE ? "visible" : "gone"));
	}
}
