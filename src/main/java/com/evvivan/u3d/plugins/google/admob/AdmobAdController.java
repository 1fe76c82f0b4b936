/*
 * Connects Unity script calls to the Google Mobile Ads banner and interstitial views, and reports
 * ad events back to a Unity game object by message. Public methods check state (the manifest check
 * result, the ad unit ids and the per-device opt-out) and then post Runnable tasks to the
 * activity's UI thread. Those tasks and the ad listeners write back into this controller's
 * package-visible fields and call its notify methods. A banner must have loaded before it can be
 * shown, hidden or used to show an interstitial: the loaded callback sets bannerReady, and the
 * load task records the interstitial settings.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.unity3d.player.UnityPlayer;

public class AdmobAdController {
	
	/**
	 * These codes are passed as the method name argument of UnitySendMessage, so each one must
	 * match a method on the Unity receiver object.
	 */
	private static final String EVENT_BANNER_LOADED = "a";
	private static final String EVENT_BANNER_FAILED = "b";
	private static final String EVENT_BANNER_EXPANDED = "c";
	private static final String EVENT_BANNER_HIDDEN = "d";
	
	private static final String EVENT_BANNER_SHOWN = "e";
	private static final String EVENT_INTERSTITIAL_SHOWN = "f";
	private static final String EVENT_INTERSTITIAL_FAILED = "g";
	private static final String EVENT_INTERSTITIAL_LOADED = "h";
	
	private static final String EVENT_INTERSTITIAL_CLOSED = "i";
	private static final String EVENT_INTERSTITIAL_CLICKED = "j";
	private static final String EVENT_BANNER_VISIBLE = "k";
	private static final String EVENT_BANNER_CLICKED = "l";
	
	/**
	 * Sent as the error text of the banner-failed event whenever the stored per-device opt-out
	 * matches this device.
	 */
	private static final String ADS_DISABLED_MESSAGE = "AD_IS_DISABLED";
	
	// for preferences
	private static final String DISABLED_PREFS_NAME = 
			"com.evvivan.prefs.admobad";
	
	/**
	 * The value stored under this key is the unique id of the device that opted out; isAdEnabled
	 * compares it with the current id.
	 */
	private static final String DISABLED_PREFS_KEY = 
			"com.evvivan.prefs.admobad.key.ad_disabled";
	
	// must be equal to Unity Game Object's name
	private static final String UNITY_RECEIVER_NAME = "AdmobAdAgent";
	
    /**
     * Created lazily by getInstance and shared by all callers after that.
     */
    private static AdmobAdController instance = null;

    /**
     * Captured once when the instance is built; every UI task and preference lookup goes through
     * this activity.
     */
    Activity activity = UnityPlayer.currentActivity;
    
    /**
     * Set to false when any manifest check in the constructor fails; the ad loading, showing and
     * moving methods then return at once.
     */
    private boolean adsEnabled = true;
    
    String bannerUnitId = null;
    String interstitialUnitId = null;
    
    RelativeLayout bannerLayout;
    AdView bannerView;
    /**
     * Set by the banner load task; when true, the new banner starts with visibility GONE.
     */
    boolean bannerHidden = false;
    InterstitialAd interstitialAd;
    /**
     * While true, a loaded interstitial is not shown in notifyInterstitialReady and stays
     * available to showPendingInterstitial.
     */
    boolean interstitialBlocked = false;
    
    /**
     * showPendingInterstitial acts only while this is true; notifyInterstitialReady clears it once
     * it shows the ad.
     */
    boolean interstitialPending = false;
    
    boolean testMode = false;
    /**
     * Hashed device id that the banner load task registers as a test device, but only in test mode
     * on a build not installed from the store.
     */
    String testDeviceId = null;
    
    /**
     * Set only by notifyBannerLoaded, and cleared by each banner load request and by reset or
     * destroy; showBanner, hideBanner and showInterstitial do nothing while it is false.
     */
    private boolean bannerReady = false;
    /**
     * Keeps the banner-visible event to at most one per banner load.
     */
    boolean bannerVisibleSent = false;
    
    /**
     * Extras and child-directed mode recorded by the banner load task; showInterstitial reuses
     * them and returns while this is null.
     */
    AdRequestSettings interstitialSettings = null;
    
    float density = 0;

    /**
     * Every manifest check runs even after an earlier one fails. If any of them fails, the
     * constructor returns before reading the device id and display metrics, so those fields keep
     * their defaults.
     */
    private AdmobAdController() {
    	boolean s = ManifestChecks.checkPermission(
    			"android.permission.INTERNET",
    			true,
    			"ad won't display");
    	if (!s) {
    		adsEnabled = false;
    	}
    	
    	s = ManifestChecks.checkPermission(
    			"android.permission.ACCESS_NETWORK_STATE",
    			true, 
    			"ad won't display");
        if (!s) {
        	adsEnabled = false;
        }
        
        s = ManifestChecks.checkActivity(
        		"com.google.android.gms.ads.AdActivity",
        		true,
        		"ad won't display");
        if (!s) {
        	adsEnabled = false;
        }
        
        s = ManifestChecks.checkMetaData(
        		"com.google.android.gms.version", 
        		true, 
        		"ad won't display");
        if (!s) {
        	adsEnabled = false;
        }
        
        if (!adsEnabled) {
        	return;
        }
        
        // Reached only when all four checks passed.
        testDeviceId = getDeviceId();
        
        DisplayMetrics dis = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dis);
		density = dis.density;
    }
    
    /**
     * Gives "width,height" in pixels for this activity's display, or an empty string for a null
     * size.
     */
    private String formatAdSize(AdSize size) {
    	if (size == null) {
    		return "";
    	}
    	
    	int w = size.getWidthInPixels(activity),
    		h = size.getHeightInPixels(activity);
    	
    	return String.format("%d,%d", w, h);
    }
    
    /**
     * A null result is sent as an empty string. The message goes to the game object named by
     * UNITY_RECEIVER_NAME, and the action is used as the method name.
     */
    final void sendUnityMessage(String action, String result) {
    	UnityPlayer.UnitySendMessage(
        		UNITY_RECEIVER_NAME, 
        		action, 
        		result == null ? "" : result);
    }
    
    // a stored unique id marks ads as disabled on this device
    private void setAdsEnabledPref(boolean enabled) {
		SharedPreferences prefs =
    			activity.getSharedPreferences(
    					DISABLED_PREFS_NAME, 
    					android.content.Context.MODE_PRIVATE);
    	if (prefs == null) {
    		return;
    	}
    	
    	SharedPreferences.Editor editor = prefs.edit();
    	if (editor == null) {
    		return;
    	}
    	
    	// Enabling removes the key, so isAdEnabled finds nothing stored. Disabling stores the
    	// current unique id. If no id is available, the method returns before commit and the
    	// stored state stays as it was.
    	if (enabled) {
    		editor.remove(DISABLED_PREFS_KEY);
    	} else {
    		String uid = AdUtils.getUniqueId();
        	if (AdUtils.isEmpty(uid)) {
        		return;
        	}
    		editor.putString(DISABLED_PREFS_KEY, uid);
    	}
    	
    	// commit writes synchronously, so a following isAdEnabled call already sees the change.
    	editor.commit();
	}

	/**
	 * The first call builds the controller and runs the manifest checks; later calls return the
	 * same object.
	 */
	public static AdmobAdController getInstance() {
        if (instance == null) {
            instance = new AdmobAdController();
        }
        return instance;
    }
    
    /**
     * Empty ids leave any previously set id unchanged, and non-empty ids are trimmed. testMode is
     * always overwritten.
     */
    public void setAdUnitIds(
    		String bannerAdUnitId, 
    		String interstitialAdUnitId, 
    		boolean testModeOn) {
    	
    	testMode = testModeOn;
    	
    	if (!AdUtils.isEmpty(bannerAdUnitId)) {
    		bannerUnitId = bannerAdUnitId.trim();
    	}
    	
    	if (!AdUtils.isEmpty(interstitialAdUnitId)) {
    		interstitialUnitId = interstitialAdUnitId.trim();
    	}
    }
    
    public void setTestMode(boolean testModeOn) {
    	testMode = testModeOn;
    }
    
    public void loadBanner(int size,
    		int position,
    		int offsetHorizontal,
    		int offsetVertical,
    		String extras) {
    	
    	// Defaults: the banner is visible, and child-directed mode 0 leaves the request untagged.
    	loadBanner(
    			size, 
    			position, 
    			offsetHorizontal, 
    			offsetVertical, 
    			false,
    			extras,
    			0);
    }
    
    /**
     * Check order: ads turned off by the manifest checks give a silent return, a missing banner
     * unit id is only logged, and the stored opt-out is reported to Unity as a banner failure.
     */
    public void loadBanner(
    		int size, 
    		int position,
    		int offsetHorizontal,
    		int offsetVertical,
    		boolean hidden,
    		String extras,
    		int childDirectedMode) {
    	if (!adsEnabled) {
    		return;
    	}
    	
    	if (AdUtils.isEmpty(bannerUnitId)) {
    		ManifestChecks.logInfo("Error: Invalid Banner Ad Unit ID.");
    		return;
    	}
    	
    	if (!isAdEnabled()) {
    		notifyBannerError(ADS_DISABLED_MESSAGE);
    		return;
    	}
    	
    	// reset settings
    	interstitialSettings = null;
    	
    	// Extras use the form "k=v&k=v". For example, " color = red&lang=en=x&flag" gives
    	// color=red and lang=en. Pieces with no "=" are skipped, and anything after a second "="
    	// is dropped.
    	Bundle extrasBundle = new Bundle();
    	if (!AdUtils.isEmpty(extras)) {
    		String[] kvs = extras.trim().split("&");
    		for (int i = 0; i < kvs.length; ++i) {
    			String[] kv = kvs[i].split("=");
    			if (kv != null && kv.length > 1) {
    				extrasBundle.putString(kv[0].trim(), kv[1].trim());
    			}
    		}
    	}
    	
    	AdMobExtras adMobExtras = null;
    	// An empty bundle yields no extras object, so the ad request carries no network extras.
    	if (extrasBundle.size() > 0) {
    		adMobExtras = new AdMobExtras(extrasBundle);
    	}
    	
    	// Reset before posting, so show and hide stay ignored until the new banner reports loaded,
    	// and the visible event can fire again for it.
    	bannerReady = false;
    	bannerVisibleSent = false;
    	
    	// View creation and layout changes must run on the UI thread, so all of that work is done
    	// in the posted task.
    	activity.runOnUiThread(
    			new BannerLoadTask(
    					this,
    					hidden,
    					size,
    					position,
    					offsetHorizontal,
    					offsetVertical,
    					adMobExtras,
    					childDirectedMode));
    	
    }
    
    /**
     * Variant taking relative offsets instead of a position, handled by RelativeBannerLoadTask.
     */
    public void loadBanner(int size, 
    		int relativeHorizontalOffset, 
    		int relativeVerticalOffset,
    		boolean hidden,
    		String extras,
    		int childDirectedMode) {
    	if (!adsEnabled) {
    		return;
    	}
    	
    	if (AdUtils.isEmpty(bannerUnitId)) {
    		ManifestChecks.logInfo("Error: Invalid Banner Ad Unit ID.");
    		return;
    	}
    	
    	if (!isAdEnabled()) {
    		notifyBannerError(ADS_DISABLED_MESSAGE);
    		return;
    	}
    	
    	// Same as in the overload above: showInterstitial stays ignored until the new load task
    	// records settings.
    	interstitialSettings = null;
    	
    	// Same extras parsing as the overload above.
    	Bundle extrasBundle = new Bundle();
    	if (!AdUtils.isEmpty(extras)) {
    		String[] kvs = extras.trim().split("&");
    		for (int i = 0; i < kvs.length; ++i) {
    			String[] kv = kvs[i].split("=");
    			if (kv != null && kv.length > 1) {
    				extrasBundle.putString(kv[0].trim(), kv[1].trim());
    			}
    		}
    	}
    	
    	AdMobExtras adMobExtras = null;
    	if (extrasBundle.size() > 0) {
    		adMobExtras = new AdMobExtras(extrasBundle);
    	}
    	
    	bannerReady = false;
    	bannerVisibleSent = false;
    	
    	activity.runOnUiThread(
    			new RelativeBannerLoadTask(
    					this,
    					hidden, 
    					size, 
    					relativeHorizontalOffset,
    					relativeVerticalOffset,
    					adMobExtras,
    					childDirectedMode));
    	
    }
    
    /**
     * Variant for a custom size in pixels, anchored by one of nine gravity codes with margins,
     * handled by PositionedBannerTask.
     */
    public void loadBanner(
    		int width, 
    		int height,
    		int gravity,
    		int marginX,
    		int marginY,
    		boolean hidden,
    		String extras,
    		int childDirectedMode) {
    	if (!adsEnabled) {
    		return;
    	}
    	
    	if (AdUtils.isEmpty(bannerUnitId)) {
    		ManifestChecks.logInfo("Error: Invalid Banner Ad Unit ID.");
    		return;
    	}
    	
    	if (!isAdEnabled()) {
    		notifyBannerError(ADS_DISABLED_MESSAGE);
    		return;
    	}
    	
    	// Same as in the overload above: showInterstitial stays ignored until the new load task
    	// records settings.
    	interstitialSettings = null;
    	
    	// Same extras parsing as the overload above.
    	Bundle extrasBundle = new Bundle();
    	if (!AdUtils.isEmpty(extras)) {
    		String[] kvs = extras.trim().split("&");
    		for (int i = 0; i < kvs.length; ++i) {
    			String[] kv = kvs[i].split("=");
    			if (kv != null && kv.length > 1) {
    				extrasBundle.putString(kv[0].trim(), kv[1].trim());
    			}
    		}
    	}
    	
    	AdMobExtras adMobExtras = null;
    	if (extrasBundle.size() > 0) {
    		adMobExtras = new AdMobExtras(extrasBundle);
    	}
    	
    	bannerReady = false;
    	bannerVisibleSent = false;
    	
    	activity.runOnUiThread(
    			new PositionedBannerTask(
    					this,
    					hidden,
    					width,
    					height,
    					gravity,
    					marginX,
    					marginY,
    					adMobExtras,
    					childDirectedMode));
    	
    }
    
    /**
     * Silently ignored until the current banner has reported loaded; the visibility change itself
     * runs on the UI thread.
     */
    public void showBanner() {
    	if (!adsEnabled) {
    		return;
    	}
    	
    	if (!bannerReady) {
    		return;
    	}
    	
    	if (bannerView == null) {
    		return;
    	}
    	
    	activity.runOnUiThread(new ShowBannerTask(this));
    }
    
    public void hideBanner() {
    	if (!adsEnabled) {
    		return;
    	}
    	
    	if (!bannerReady) {
    		return;
    	}
    	
    	if (bannerView == null) {
    		return;
    	}
    	
    	activity.runOnUiThread(new HideBannerTask(this));
    }
    
    /**
     * Loads a non-modal interstitial using the extras and child-directed mode recorded at the last
     * banner load. It does nothing unless a banner has loaded, and the opt-out is reported through
     * the banner-failed event.
     */
    public void showInterstitial() {
    	if (!adsEnabled) {
    		return;
    	}
    	
    	if (!bannerReady) {
    		return;
    	}
    	
    	if (interstitialSettings == null) {
    		return;
    	}
    	
    	if (!isAdEnabled()) {
    		notifyBannerError(ADS_DISABLED_MESSAGE);
    		return;
    	}
    	
    	if (bannerView == null) {
    		return;
    	}
    	
    	activity.runOnUiThread(
    			new InterstitialLoader(
    					this,
    					false,
    					interstitialSettings.extras,
    					interstitialSettings.childDirected));
    }
    
    /**
     * Defaults to non-modal with no child-directed tag.
     */
    public void loadInterstitial(String extras) {
    	loadInterstitial(false, extras, 0);
    }
    
    /**
     * Builds its own extras from the given string and leaves interstitialSettings untouched, so
     * showInterstitial is not affected by this call.
     */
    public void loadInterstitial(
    		boolean modal, 
    		String extras, 
    		int childDirectedMode) {
    	
    	if (!adsEnabled) {
    		return;
    	}
    	
    	if (AdUtils.isEmpty(interstitialUnitId)) {
    		ManifestChecks.logInfo("Error: Invalid Interstitial Ad Unit ID.");
    		return;
    	}
    	
    	if (!isAdEnabled()) {
    		notifyBannerError(ADS_DISABLED_MESSAGE);
    		return;
    	}
    	
    	Bundle extrasBundle = new Bundle();
    	if (!AdUtils.isEmpty(extras)) {
    		String[] kvs = extras.trim().split("&");
    		for (int i = 0; i < kvs.length; ++i) {
    			String[] kv = kvs[i].split("=");
    			if (kv != null && kv.length > 1) {
    				extrasBundle.putString(kv[0].trim(), kv[1].trim());
    			}
    		}
    	}
    	
    	AdMobExtras adMobExtras = null;
    	if (extrasBundle.size() > 0) {
    		adMobExtras = new AdMobExtras(extrasBundle);
    	}
	    	
	    activity.runOnUiThread(
					new InterstitialLoader(
							this,
							modal, 
							adMobExtras, 
							childDirectedMode));
    }
    
    /**
     * Shows an interstitial that loaded while blocked; it does nothing unless one is marked
     * pending and exists.
     */
    public void showPendingInterstitial() {
    	if (!adsEnabled) {
    		return;
    	}
    	
    	if (!interstitialPending) {
    		return;
    	}
    	
    	if (interstitialAd == null) {
    		return;
    	}
    	
    	activity.runOnUiThread(new ShowInterstitialTask(this));
    }
    
    /**
     * Uses the same size codes as the banner load task, with unknown codes falling back to smart
     * banner. For example, code 1 (a 320x50 dp banner) at density 2 gives "640,100".
     */
    public String getAdSizeString(int size) {
    	AdSize adSize = null;
    	if (size == 0) {
    		adSize = AdSize.SMART_BANNER;
    	} else if (size == 1) {
    		adSize = AdSize.BANNER;
    	} else if (size == 2) {
    		adSize = AdSize.MEDIUM_RECTANGLE;
    	} else if (size == 3) {
    		adSize = AdSize.FULL_BANNER;
    	} else if (size == 4) {
    		adSize = AdSize.LEADERBOARD;
    	} else if (size == 5) {
    		adSize = AdSize.WIDE_SKYSCRAPER;
    	} else {
    		adSize = AdSize.SMART_BANNER;
    	}
    	return formatAdSize(adSize);
    }
    
    /**
     * Needs both the container layout and the banner view, since the move task repositions the
     * banner inside that layout.
     */
    public void moveBanner(
    		int relativeHorizontalOffset,
    		int relativeVerticalOffset,
    		int verticalPosition) {
    	
    	if (!adsEnabled) {
    		return;
    	}
    	
    	if (bannerLayout == null || bannerView == null) {
    		return;
    	}
    	
    	activity.runOnUiThread(
    			new MoveBannerTask(
    					this,
    					relativeHorizontalOffset, 
    					relativeVerticalOffset, 
    					verticalPosition));
    }
    
    /**
     * Passes 0 as the vertical position argument to MoveBannerTask.
     */
    public void setBannerPosition(int offsetHorizontal, int offsetVertical) {
    	if (bannerView == null) {
    		return;
    	}
    	
    	activity.runOnUiThread(
    			new MoveBannerTask(
    					this,
    					offsetHorizontal, 
    					offsetVertical,
    					0));
    }
    
    /**
     * Releases the banner the same way resetBanner does.
     */
    public void onDestroy() {
    	resetBanner();
	}
    
    /**
     * The opt-out is stored in SharedPreferences, so it lasts across launches on this device.
     */
    public void disableAds() {
		setAdsEnabledPref(false);
    }
    
    public void enableAds() {
    	setAdsEnabledPref(true);
	}
    
    public boolean checkAdsEnabled() {
    	return isAdEnabled();
    }

	/**
	 * Marks the banner not ready so show and hide are ignored, then posts StopBannerTask only when
	 * a view exists.
	 */
	private void resetBanner() {
		if (!adsEnabled) {
			return;
		}
		
    	bannerReady = false;
		if (bannerView != null) {
			activity.runOnUiThread(new StopBannerTask(this));
		}
	}

	/**
	 * Hashed device id, used only to register this device as a test device.
	 */
	private String getDeviceId() {
		return AdUtils.getAndroidIdHash();
    }
	
	/**
	 * Ads count as disabled only when the stored id equals the current unique id. For example, if
	 * "X" was stored by disableAds and getUniqueId still returns "X", the result is false; a
	 * different or null current id gives true.
	 */
	private boolean isAdEnabled() {
		SharedPreferences prefs =
    			activity.getSharedPreferences(
    					DISABLED_PREFS_NAME, 
    					android.content.Context.MODE_PRIVATE);
    	if (prefs != null) {
    		String uid = prefs.getString(DISABLED_PREFS_KEY, null);
    		if (uid != null) {
    			String curId = AdUtils.getUniqueId();
        		if (curId != null && curId.equals(uid)) {
        			return false;
        		}
    		}
    	}
    	return true;
	}
    
    /**
     * Sends the loaded event first, then sends the visible event only if the banner is VISIBLE at
     * this moment. The flag is set either way, so a hidden banner produces no visible event from
     * here for this load.
     */
    void notifyBannerLoaded() {
    	bannerReady = true;
    	sendUnityMessage(EVENT_BANNER_LOADED, "");
    	if (bannerView != null && !bannerVisibleSent) {
    		if (bannerView.getVisibility() == View.VISIBLE) {
    			sendUnityMessage(EVENT_BANNER_VISIBLE, "");
    		}
    		bannerVisibleSent = true;
    	}
    }
    
    void notifyBannerError(String errorMessage) {
    	sendUnityMessage(EVENT_BANNER_FAILED, errorMessage);
    }
    
    void notifyBannerShown() {
    	sendUnityMessage(EVENT_BANNER_SHOWN, "");
    }
    
    void notifyBannerHidden() {
    	sendUnityMessage(EVENT_BANNER_HIDDEN, "");
    }
    
    void notifyBannerClicked() {
    	sendUnityMessage(EVENT_BANNER_CLICKED, "");
    }
    
    void notifyBannerExpanded() {
    	sendUnityMessage(EVENT_BANNER_EXPANDED, "");
    }
    
    void notifyInterstitialShown() {
    	sendUnityMessage(EVENT_INTERSTITIAL_SHOWN, "");
    }
    
    void notifyInterstitialFailed(String errorMessage) {
    	sendUnityMessage(EVENT_INTERSTITIAL_FAILED, errorMessage);
    }
    
    /**
     * Reports loaded, then shows the ad at once if it is loaded and not blocked, and clears the
     * pending flag. A blocked ad is left for showPendingInterstitial.
     */
    void notifyInterstitialReady() {
    	notifyInterstitialLoaded();
    	if (interstitialAd != null &&
    	    interstitialAd.isLoaded() && 
    	    !interstitialBlocked) {
	    	interstitialAd.show();
	    	interstitialPending = false;
    	}
    }
    
    void notifyInterstitialClicked() {
    	sendUnityMessage(EVENT_INTERSTITIAL_CLICKED, "");
    }
    
    void notifyInterstitialLoaded() {
    	sendUnityMessage(EVENT_INTERSTITIAL_LOADED, "");
    }
    
    void notifyInterstitialClosed() {
    	sendUnityMessage(EVENT_INTERSTITIAL_CLOSED, "");
    }
    
	/**
	 * Called by the banner load task before it replaces the view. Like resetBanner, it clears
	 * bannerReady and posts StopBannerTask when a view exists.
	 */
	public void destroyBanner() {
		if (!adsEnabled) {
			return;
		}
		
    	bannerReady = false;
        if (bannerView != null) {
        	activity.runOnUiThread(new StopBannerTask(this));
        }
    }
}
