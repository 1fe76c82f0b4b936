package com.evvivan.u3d.plugins.google.admob;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Does Unity's part before each test: a new activity with a device id and the manifest's
 * permissions granted, set as UnityPlayer.currentActivity. The controller singleton and the
 * activity that AdUtils captured outlive a test in Robolectric's class loader, so both are reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityHostTestBase {
	Activity activity;

	@Before
	public void startGame() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		Settings.Secure.putString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		UnityPlayer.currentActivity = activity;
		AdUtils.activity = activity;
		Field instance = AdmobAdController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the game object received, each as its code, a colon and the text: "b:NO_FILL". */
	static List<String> unity() {
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			sent.add(item.msg.replaceAll("^AdmobAdAgent\\.(\\w+)\\(\"(.*)\"\\)$", "$1:$2"));
		}
		return sent;
	}

	/** What the plug-in logged of itself. */
	static String pluginLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvviVan-Admob-Ad")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}
}
