/*
 * Tests the static helpers of AdUtils and ManifestChecks on the activity and device ID that
 * UnityHostTestBase prepares before each test. Each result is read back from Robolectric's
 * shadows: the latest toast or alert dialog, window flags, the package manager's installer name
 * and the plug-in log.
 */
package com.evvivan.u3d.plugins.google.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdUtilsTest extends UnityHostTestBase {

	@Test
	public void toastShowsAtItsGridPosition() {
		// With codes 1 and 2 the toast is expected to be long and at the top right, with 5 and 6
		// as its x and y offsets.
		AdUtils.showToast("Saved", 1, 2, 5, 6);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(Gravity.RIGHT | Gravity.TOP, toast.getGravity());
		assertEquals(5, toast.getXOffset());
		assertEquals(6, toast.getYOffset());

		// Codes 2 and 9 instead give a short toast at the bottom centre.
		AdUtils.showToast("Again", 2, 9, 0, 0);
		toast = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, toast.getGravity());
	}

	/** Shows the alert, presses each of its buttons, and returns what the callback received. */
	private List<String> pressEachButton(String title, String ok, String yes, String no,
			List<String> labels) {
		final List<String> received = new ArrayList<String>();
		DialogCallback callback = new DialogCallback() {
			public void onPositive(String data) { received.add("positive:" + data); }
			public void onNeutral(String data) { received.add("neutral:" + data); }
			public void onNegative(String data) { received.add("negative:" + data); }
		};
		AdUtils.showAlert(title, 1, ok, yes, no, "Keep your progress", "slot-2", callback);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Keep your progress", shadowOf(dialog).getMessage());
		// Buttons are tried in positive, neutral, negative order, and a hidden button is neither
		// read nor pressed.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE,
				DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			if (button.getVisibility() == Button.VISIBLE) {
				labels.add(button.getText().toString());
				button.performClick();
				// Drains the main looper so that whatever the click posted runs before the next
				// button is checked.
				idle();
			}
		}
		return received;
	}

	@Test
	public void alertHandsInputTextToTheCallbackFromEachButton() {
		List<String> labels = new ArrayList<String>();
		// Labels starting with SYS_ match in either case and become the platform's own strings,
		// and a plain label is trimmed.
		assertEquals(Arrays.asList("positive:slot-2", "neutral:slot-2", "negative:slot-2"),
				pressEachButton("Save?", "sys_ok", " Later ", "SYS_CANCEL", labels));
		assertEquals("Save?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(Arrays.asList(activity.getString(android.R.string.ok), "Later",
				activity.getString(android.R.string.cancel)), labels);

		labels.clear();
		// An empty neutral label hides that button, and a null title falls back to the platform's
		// default alert title.
		assertEquals(Arrays.asList("positive:slot-2", "negative:slot-2"),
				pressEachButton(null, "SYS_YES", "", "SYS_NO", labels));
		assertEquals(activity.getString(android.R.string.dialog_alert_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(Arrays.asList(activity.getString(android.R.string.yes),
				activity.getString(android.R.string.no)), labels);

		labels.clear();
		assertEquals(Arrays.asList("positive:slot-2", "negative:slot-2"),
				pressEachButton("Quit?", "Go", null, "Stay", labels));
		assertEquals(Arrays.asList("Go", "Stay"), labels);
	}

	@Test
	public void screenAndDeviceHelpers() {
		// Keeping the screen on sets FLAG_KEEP_SCREEN_ON, and allowing sleep clears it again.
		AdUtils.keepScreenOn();
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		AdUtils.allowScreenSleep();
		flags = activity.getWindow().getAttributes().flags;
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// These are the standard MD5 and SHA-1 digests of "abc", so both helpers return lowercase
		// hex, and sha1 of null gives null.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AdUtils.md5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", AdUtils.sha1("abc"));
		assertNull(AdUtils.sha1(null));
		// The Android ID hash is the uppercase MD5 of the ANDROID_ID that the base class stores.
		assertEquals(AdUtils.md5("a1b2c3d4").toUpperCase(), AdUtils.getAndroidIdHash());
		// Form encoding turns a space into +, & into %26 and é into its two UTF-8 bytes, and null
		// encodes to an empty string.
		assertEquals("a+b%26c%C3%A9", AdUtils.urlEncode("a b&c\u00e9"));
		assertEquals("", AdUtils.urlEncode(null));
		// A null part adds nothing between its separators, and a null separator joins the parts
		// directly.
		assertEquals("a,,b", AdUtils.join(",", "a", null, "b"));
		assertEquals("ab", AdUtils.join(null, "a", "b"));

		// The unique ID is 40 lowercase hex digits, stays the same across calls and changes when
		// ANDROID_ID changes.
		String id = AdUtils.getUniqueId();
		assertTrue(id.matches("[0-9a-f]{40}"));
		assertEquals(id, AdUtils.getUniqueId());
		Settings.Secure.putString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another");
		assertNotEquals(id, AdUtils.getUniqueId());
	}

	@Test
	public void storeInstallsAndManifestLookups() {
		PackageManager pm = activity.getPackageManager();
		String pkg = activity.getPackageName();
		// With no installer recorded the app does not count as installed from a store; each of the
		// three listed installers does, and any other installer does not.
		assertFalse(AdUtils.isInstalledFromStore());
		for (String store : new String[] { "com.google.market", "com.amazon.venezia",
				"com.sec.android.app.samsungapps" }) {
			pm.setInstallerPackageName(pkg, store);
			assertTrue(store, AdUtils.isInstalledFromStore());
		}
		pm.setInstallerPackageName(pkg, "org.example.sideload");
		assertFalse(AdUtils.isInstalledFromStore());

		// Both lookups are expected to give null in this test manifest.
		assertNull(ManifestChecks.getMetaString("com.google.android.gms.version"));
		assertNull(ManifestChecks.getMetaString("no.such.key"));
		// With these arguments a missing receiver gives false and is only logged as a warning,
		// with no toast shown.
		assertFalse(ManifestChecks.checkReceiver("com.example.NoReceiver", false, null));
		assertTrue(pluginLog().contains("Warning: Receiver \"com.example.NoReceiver\""));
		assertEquals(0, ShadowToast.shownToastCount());
		// A class on the test classpath is found, and an unknown name is not.
		assertTrue(ManifestChecks.isClassAvailable("com.google.android.gms.ads.AdView"));
		assertFalse(ManifestChecks.isClassAvailable("com.example.Missing"));
	}
}
