/*
 * Drives AdmobAdController as Unity would, on the activity that UnityHostTestBase prepares, and
 * checks banner views, layout params, ad requests and the messages sent to Unity. Loads and moves
 * take effect at once here, but ad events reach Unity only after idle() drains the main looper. So
 * whether a call comes before or after idle() decides which events a test sees.
 */
package com.evvivan.u3d.plugins.google.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class AdmobAdControllerTest extends UnityHostTestBase {

	/**
	 * Sets both unit IDs with test mode off, because without a banner unit ID a banner load only
	 * logs an error.
	 */
	private AdmobAdController start() {
		AdmobAdController ads = AdmobAdController.getInstance();
		ads.setAdUnitIds("banner-unit", "interstitial-unit", false);
		return ads;
	}

	private static RelativeLayout.LayoutParams params(AdmobAdController ads) {
		return (RelativeLayout.LayoutParams) ads.bannerView.getLayoutParams();
	}

	private static void assertAnchored(RelativeLayout.LayoutParams p, int... rules) {
		for (int rule : rules) {
			assertEquals(RelativeLayout.TRUE, p.getRule(rule));
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void startTurnsAdsOnWithDensityAndHashedDeviceId() {
		AdmobAdController ads = AdmobAdController.getInstance();
		assertEquals(2f, ads.density, 0f);
		assertEquals(AdUtils.md5("a1b2c3d4").toUpperCase(), ads.testDeviceId);
		assertEquals("", pluginLog());
	}

	@Test
	public void eachMissingManifestEntryIsReportedAndTurnsAdsOff() {
		// Three manifest requirements are removed here: the INTERNET permission, the ads activity
		// and all application metadata.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
		shadowOf(activity.getPackageManager()).removeActivity(
				new ComponentName(activity, "com.google.android.gms.ads.AdActivity"));
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(
				activity.getPackageName()).applicationInfo.metaData.clear();
		AdmobAdController ads = start();
		idle();
		String log = pluginLog();
		assertTrue(log.contains("Permission \"android.permission.INTERNET\""));
		assertFalse(log.contains("ACCESS_NETWORK_STATE"));
		assertTrue(log.contains("Activity \"com.google.android.gms.ads.AdActivity\""));
		assertTrue(log.contains("MetaData \"com.google.android.gms.version\""));
		// Each missing entry is logged and toasted once, and ads are turned off before the device
		// ID and density are set.
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(ads.testDeviceId);
		assertEquals(0f, ads.density, 0f);

		// With ads off these calls create no banner or interstitial and send nothing to Unity.
		ads.loadBanner(1, 0, 0, 0, "");
		ads.loadInterstitial("");
		ads.setBannerPosition(0, 0);
		idle();
		assertNull(ads.bannerView);
		assertNull(ads.interstitialAd);
		assertEquals(Collections.emptyList(), unity());
	}

	@Test
	public void unitIdsAreTrimmedAndABlankIdKeepsTheOld() {
		AdmobAdController ads = AdmobAdController.getInstance();
		ads.loadBanner(1, 0, 0, 0, "");
		assertTrue(pluginLog().contains("Invalid Banner Ad Unit ID"));
		assertNull(ads.bannerView);

		ads.setAdUnitIds(" banner-unit ", "\tinterstitial-unit\n", false);
		// A blank or null ID keeps the previous trimmed one, while the test-mode flag is still
		// updated.
		ads.setAdUnitIds("  ", null, true);
		assertEquals("banner-unit", ads.bannerUnitId);
		assertEquals("interstitial-unit", ads.interstitialUnitId);
		assertTrue(ads.testMode);
	}

	@Test
	public void testModeAddsThisDeviceUnlessInstalledFromAStore() {
		AdmobAdController ads = start();
		ads.loadBanner(1, 0, 0, 0, "");
		AdRequest request = ads.bannerView.getLastRequest();
		// The emulator is a test device on every request, but this device is added only in test
		// mode, for interstitials as well as banners, and not once a store installer is recorded.
		assertTrue(request.isTestDevice(AdRequest.DEVICE_ID_EMULATOR));
		assertFalse(request.isTestDevice(ads.testDeviceId));

		ads.setTestMode(true);
		ads.loadBanner(1, 0, 0, 0, "");
		assertTrue(ads.bannerView.getLastRequest().isTestDevice(ads.testDeviceId));
		ads.loadInterstitial("");
		assertTrue(ads.interstitialAd.getLastRequest().isTestDevice(ads.testDeviceId));

		activity.getPackageManager().setInstallerPackageName(
				activity.getPackageName(), "com.android.vending");
		ads.loadBanner(1, 0, 0, 0, "");
		assertFalse(ads.bannerView.getLastRequest().isTestDevice(ads.testDeviceId));
	}

	@Test
	public void bannerSitsAtItsPositionWithItsExtrasAndReportsToUnity() {
		AdmobAdController ads = start();
		// Position code 5 anchors the banner at the bottom right, so 7 and 9 become the right and
		// bottom margins. The extras are trimmed and split on &: b has no = and is dropped, and
		// c=x=y keeps only x, which leaves two extras.
		ads.loadBanner(1, 5, 7, 9, " a=1&b&c=x=y ");
		assertEquals(AdSize.BANNER, ads.bannerView.getAdSize());
		assertAnchored(params(ads), RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.ALIGN_PARENT_RIGHT);
		assertEquals(Arrays.asList(0, 0, 7, 9), Arrays.asList(params(ads).leftMargin,
				params(ads).topMargin, params(ads).rightMargin, params(ads).bottomMargin));
		AdRequest request = ads.bannerView.getLastRequest();
		assertEquals("1", request.getNetworkExtras().getExtras().getString("a"));
		assertEquals("x", request.getNetworkExtras().getExtras().getString("c"));
		assertEquals(2, request.getNetworkExtras().getExtras().size());
		assertNull(request.getChildDirectedTreatment());
		assertEquals(View.VISIBLE, ads.bannerView.getVisibility());
		idle();
		// A visible banner sends a: on load and then k:, and with no child-directed code the tag
		// stays unset.
		assertEquals(Arrays.asList("a:", "k:"), unity());
	}

	@Test
	public void hiddenChildDirectedBannerLoadsGoneAndSendsNoVisibleEvent() {
		AdmobAdController ads = start();
		// Position code 7 centres the banner vertically at the left, with 4 and 6 as its left and
		// top margins; empty extras add no network extras, and code 1 tags the request
		// child-directed.
		ads.loadBanner(2, 7, 4, 6, true, "", 1);
		assertEquals(AdSize.MEDIUM_RECTANGLE, ads.bannerView.getAdSize());
		assertAnchored(params(ads), RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.ALIGN_PARENT_LEFT);
		assertEquals(4, params(ads).leftMargin);
		assertEquals(6, params(ads).topMargin);
		assertEquals(View.GONE, ads.bannerView.getVisibility());
		assertNull(ads.bannerView.getLastRequest().getNetworkExtras());
		assertEquals(Boolean.TRUE, ads.bannerView.getLastRequest().getChildDirectedTreatment());
		idle();
		// A hidden banner still loads but sends only a:.
		assertEquals(Arrays.asList("a:"), unity());
	}

	@Test
	public void aNewBannerReplacesTheOldOneBeforeItAnswers() {
		AdmobAdController ads = start();
		ads.loadBanner(1, 0, 0, 0, "");
		AdView first = ads.bannerView;
		// A second load before the first banner answers detaches the first, leaves one child in
		// the layout, and yields only one set of events.
		ads.loadBanner(3, 0, 0, 0, "");
		idle();
		assertNull(first.getParent());
		assertEquals(1, ads.bannerLayout.getChildCount());
		assertEquals(AdSize.FULL_BANNER, ads.bannerView.getAdSize());
		assertEquals(Arrays.asList("a:", "k:"), unity());
	}

	@Test
	public void relativeBannerTakesTheHorizontalOffsetAsLeftMargin() {
		AdmobAdController ads = start();
		// This overload takes left and top margins directly, and code 2 tags the request as not
		// child-directed.
		ads.loadBanner(1, 100, 20, false, "", 2);
		assertEquals(100, params(ads).leftMargin);
		assertEquals(20, params(ads).topMargin);
		assertEquals(Boolean.FALSE, ads.bannerView.getLastRequest().getChildDirectedTreatment());

		// For size 0, the smart banner, the left margin is dropped but the top margin is kept.
		ads.loadBanner(0, 100, 20, false, "", 0);
		assertEquals(AdSize.SMART_BANNER, ads.bannerView.getAdSize());
		assertEquals(0, params(ads).leftMargin);
		assertEquals(20, params(ads).topMargin);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void customBannerTurnsPixelsIntoDpAtItsAnchor() {
		AdmobAdController ads = start();
		// Width and height are pixels divided by the density of 2: 640 gives 320 dp, and 101 gives
		// 50.5, expected as 51.
		ads.loadBanner(640, 101, 5, 3, 4, false, "k=v", 0);
		assertEquals(320, ads.bannerView.getAdSize().getWidth());
		assertEquals(51, ads.bannerView.getAdSize().getHeight());
		assertAnchored(params(ads), RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.ALIGN_PARENT_RIGHT);
		assertEquals(3, params(ads).rightMargin);
		assertEquals(4, params(ads).bottomMargin);
		assertEquals("v", ads.bannerView.getLastRequest().getNetworkExtras().getExtras()
				.getString("k"));
	}

	@Test
	public void showAndHideActOnlyOnALoadedBanner() {
		AdmobAdController ads = start();
		ads.showBanner();
		ads.loadBanner(1, 0, 0, 0, true, "", 0);
		// Show has no effect until the banner's load event has run, so the view stays GONE until
		// idle().
		ads.showBanner();
		assertEquals(View.GONE, ads.bannerView.getVisibility());
		idle();
		ads.showBanner();
		assertEquals(View.VISIBLE, ads.bannerView.getVisibility());
		assertFalse(ads.bannerHidden);
		ads.hideBanner();
		assertEquals(View.GONE, ads.bannerView.getVisibility());
		assertTrue(ads.bannerHidden);
	}

	@Test
	public void moveAndSetPositionChangeTheMarginsAndAnchor() {
		AdmobAdController ads = start();
		ads.loadBanner(1, 4, 50, 60, "");
		// Vertical position 1 anchors to the bottom with the offset as the bottom margin, and 0
		// counts from the top. Each move replaces the whole layout params, so earlier rules are
		// dropped.
		ads.moveBanner(10, 20, 1);
		assertAnchored(params(ads), RelativeLayout.ALIGN_PARENT_BOTTOM);
		assertEquals(10, params(ads).leftMargin);
		assertEquals(20, params(ads).bottomMargin);

		ads.moveBanner(11, 21, 0);
		assertEquals(0, params(ads).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(21, params(ads).topMargin);

		ads.setBannerPosition(30, 40);
		assertEquals(0, params(ads).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(30, params(ads).leftMargin);
		assertEquals(40, params(ads).topMargin);
	}

	@Test
	public void destroyAndActivityEndTakeTheBannerDown() {
		AdmobAdController ads = start();
		ads.loadBanner(1, 0, 0, 0, "");
		idle();
		AdView banner = ads.bannerView;
		// A second destroy finds no banner, and show, hide and move then have nothing to act on.
		ads.destroyBanner();
		ads.destroyBanner();
		assertNull(ads.bannerView);
		assertNull(banner.getParent());
		ads.showBanner();
		ads.hideBanner();
		ads.moveBanner(1, 1, 0);

		ads.loadBanner(1, 0, 0, 0, "");
		// Ending the activity before idle() takes the new banner down before it reports, so only
		// the first banner's events appear.
		ads.onDestroy();
		idle();
		assertNull(ads.bannerView);
		assertEquals(0, ads.bannerLayout.getChildCount());
		assertEquals(Arrays.asList("a:", "k:"), unity());
	}

	@Test
	public void plainInterstitialShowsItselfOnceLoaded() {
		AdmobAdController ads = start();
		// A non-modal interstitial shows itself on load, sending h: then f:, and is then neither
		// loaded nor pending.
		ads.loadInterstitial("k=v");
		assertEquals("v", ads.interstitialAd.getLastRequest().getNetworkExtras().getExtras()
				.getString("k"));
		idle();
		assertFalse(ads.interstitialAd.isLoaded());
		assertFalse(ads.interstitialPending);
		assertEquals(Arrays.asList("h:", "f:"), unity());
	}

	@Test
	public void modalInterstitialWaitsForShowPending() {
		AdmobAdController ads = start();
		// A show before loading does nothing; once loaded, the modal interstitial stays pending
		// until it is shown.
		ads.loadInterstitial(true, "", 1);
		ads.showPendingInterstitial();
		assertEquals(Boolean.TRUE,
				ads.interstitialAd.getLastRequest().getChildDirectedTreatment());
		idle();
		assertTrue(ads.interstitialAd.isLoaded());
		assertTrue(ads.interstitialPending);
		assertEquals(Arrays.asList("h:"), unity());
		ads.showPendingInterstitial();
		assertFalse(ads.interstitialPending);
		assertEquals(Arrays.asList("h:", "f:"), unity());
	}

	@Test
	public void aLoadedInterstitialIsNotRequestedAgain() {
		AdmobAdController ads = start();
		ads.loadInterstitial(true, "", 0);
		idle();
		ads.interstitialPending = false;
		// While an interstitial is loaded, a modal load sends no new request, so its extras are
		// ignored, and it only marks the interstitial pending; the plain load then shows it.
		ads.loadInterstitial(true, "k=v", 0);
		assertTrue(ads.interstitialPending);
		assertNull(ads.interstitialAd.getLastRequest().getNetworkExtras());
		ads.loadInterstitial("");
		assertFalse(ads.interstitialAd.isLoaded());
		assertEquals(Arrays.asList("h:", "f:"), unity());
	}

	@Test
	public void showInterstitialReusesTheLoadedBannersSettings() {
		AdmobAdController ads = start();
		// Before any banner, and again before the banner's events have run, showInterstitial
		// creates no interstitial.
		ads.showInterstitial();
		ads.loadBanner(1, 0, 0, 0, false, "x=1", 2);
		ads.showInterstitial();
		assertNull(ads.interstitialAd);
		idle();
		// After the banner loads, the interstitial request carries that banner's extras and
		// child-directed code.
		ads.showInterstitial();
		AdRequest request = ads.interstitialAd.getLastRequest();
		assertEquals("1", request.getNetworkExtras().getExtras().getString("x"));
		assertEquals(Boolean.FALSE, request.getChildDirectedTreatment());
		idle();
		assertEquals(Arrays.asList("a:", "k:", "h:", "f:"), unity());
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp-xhdpi")
	public void adSizeStringIsInPixels() {
		AdmobAdController ads = start();
		// Sizes come back as pixel width and height at density 2, and an unknown code gives the
		// same size as code 0.
		assertEquals("640,100", ads.getAdSizeString(1));
		assertEquals("1456,180", ads.getAdSizeString(4));
		assertEquals(ads.getAdSizeString(0), ads.getAdSizeString(9));
	}

	@Test
	public void disabledAdsAnswerEachLoadWithAdIsDisabled() {
		AdmobAdController ads = start();
		ads.loadBanner(1, 0, 0, 0, "");
		idle();
		AdView banner = ads.bannerView;
		// Once ads are disabled, each banner load and each interstitial call is answered with
		// b:AD_IS_DISABLED, the existing banner stays, and no interstitial is made.
		ads.disableAds();
		assertFalse(ads.checkAdsEnabled());
		ads.loadBanner(1, 0, 0, 0, "");
		ads.loadBanner(1, 0, 0, false, "", 0);
		ads.loadBanner(320, 50, 0, 0, 0, false, "", 0);
		ads.loadInterstitial("");
		ads.showInterstitial();
		idle();
		assertSame(banner, ads.bannerView);
		assertNull(ads.interstitialAd);
		assertEquals(Arrays.asList("a:", "k:", "b:AD_IS_DISABLED", "b:AD_IS_DISABLED",
				"b:AD_IS_DISABLED", "b:AD_IS_DISABLED", "b:AD_IS_DISABLED"), unity());

		ads.enableAds();
		assertTrue(ads.checkAdsEnabled());
		ads.disableAds();
		// The disabled state does not hold once ANDROID_ID changes.
		Settings.Secure.putString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another");
		assertTrue(ads.checkAdsEnabled());
	}

	@Test
	public void everyAdEventReachesUnity() {
		// The listeners are driven directly. Banner events map to a, c, d and l, and a failure
		// maps to b with the error name, or the number for an unknown code; interstitial events
		// map to h, f, i, j and g.
		start();
		BannerAdListener banner = new BannerAdListener();
		banner.onAdLoaded();
		banner.onAdOpened();
		banner.onAdClosed();
		banner.onAdLeftApplication();
		banner.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		banner.onAdFailedToLoad(42);
		InterstitialAdListener interstitial = new InterstitialAdListener();
		interstitial.onAdLoaded();
		interstitial.onAdOpened();
		interstitial.onAdClosed();
		interstitial.onAdLeftApplication();
		interstitial.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		interstitial.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
		banner.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		assertEquals(Arrays.asList("a:", "c:", "d:", "l:", "b:NO_FILL", "b:42",
				"h:", "f:", "i:", "j:", "g:NETWORK_ERROR", "g:INTERNAL_ERROR",
				"b:INVALID_REQUEST"), unity());
	}
}
