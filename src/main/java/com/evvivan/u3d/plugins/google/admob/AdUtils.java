/*
 * Static helpers for the Unity ad plugin: URL-encoding and joining strings, hex MD5 and SHA-1
 * digests, screen and UI helpers that post work to the activity, a per-install identifier, and
 * detection of the installing store. md5 and sha1 both turn their digest into text through toHex.
 * getUniqueId chains sha1, getAndroidIdHash (itself built on md5) and a seeded shuffle of
 * shuffleKey. Most UI and system calls use the activity field, which is captured from
 * UnityPlayer.currentActivity when the class is initialised. getInstallerStore instead reads
 * UnityPlayer.currentActivity at call time.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

//========================================================================================
class AdUtils {
//========================================================================================
	private static final String resultOk = "SYS_OK";
	private static final String resultCancel = "SYS_CANCEL";
	private static final String resultYes = "SYS_YES";
	private static final String resultNo = "SYS_NO";
	/**
	 * Codes returned by getInstallerStore. Only STORE_NONE is treated as not installed from a
	 * store.
	 */
	private static final int STORE_NONE = 0;
	private static final int STORE_GOOGLE_PLAY = 2;
	private static final int STORE_AMAZON = 3;
	private static final int STORE_SAMSUNG = 4;

	// salt bytes shuffled into the unique id (placeholder values)
	private static final byte[] shuffleKey = { 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Read once when the class is initialised, so a later change of UnityPlayer.currentActivity is
	 * not seen through this field.
	 */
	static Activity activity = UnityPlayer.currentActivity;

	//----
	static String urlEncode(String input) {
	//----
		String ret;
		try {
			// A null input gives an empty string instead of an exception. An encoding failure is
			// printed and also gives an empty string, so callers never receive null.
			ret = (input != null) ? URLEncoder.encode(input, "utf-8") : "";
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}
		return (ret != null) ? ret : "";
	}

	//----
	static String join(String sep, String... strings) {
	//----
		StringBuffer sb = new StringBuffer();
		// A null separator and null elements both become empty strings, so join(",", "a", null,
		// "b") gives "a,,b". A null array gives "".
		if (sep == null) {
			sep = "";
		}
		if (strings != null) {
			String s;
			for (int i = 0; i < strings.length; i++) {
				s = strings[i];
				if (s == null) {
					s = "";
				}
				sb.append(s);
				if (i < strings.length - 1) {
					sb.append(sep);
				}
			}
		}
		return sb.toString();
	}

	//----
	static String toHex(byte[] bytes) {
	//----
		if (bytes == null) {
			return null;
		}
		char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F' };
		// Each byte yields two hex digits, so the 16 bytes of an MD5 digest become 32 characters.
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255, which
			// maps to 'F','F'.
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		// The result is lowercase even though the table is uppercase. getAndroidIdHash uppercases
		// it again.
		return new String(hexChars).toLowerCase();
	}

	//----
	static void keepScreenOn() {
	//----
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	//----
	static void showToast(String msg, int len, int gravity, int xOffset, int yOffset) {
	//----
		activity.runOnUiThread(new ToastShower(gravity, len, msg, xOffset, yOffset));
	}

	//----
	static void showAlert(String title, int style, String okBtnText, String yesBtnText,
			String noBtnText, String text, String inputText, DialogCallback callback) {
	//----
		activity.runOnUiThread(new AlertDialogRunnable(style, title, text,
				okBtnText, yesBtnText, noBtnText, callback, inputText));
	}

	//----
	static void allowScreenSleep() {
	//----
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	//----
	static boolean isEmpty(String s) {
	//----
		return s == null || s.trim().length() == 0;
	}

	//----
	static String getAndroidIdHash() {
	//----
		String androidId = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String hash = null;
		if (androidId != null) {
			// The result is the uppercase hex MD5 of ANDROID_ID. It is null when the id or the
			// digest is unavailable.
			hash = md5(androidId);
			if (hash != null) {
				hash = hash.toUpperCase();
			}
		}
		return hash;
	}

	//----
	static String sha1(String input) {
	//----
		if (input == null) {
			return null;
		}
		MessageDigest hash = null;
		// A missing algorithm or encoding is printed and null is returned instead of being thrown.
		try {
			hash = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (hash != null) {
			hash.reset();
			byte[] shaHash = null;
			try {
				shaHash = hash.digest(input.getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (shaHash != null) {
				return toHex(shaHash);
			}
		}
		return null;
	}

	//----
	static String getAppPackage() {
	//----
		String pkg = activity.getPackageName();
		// Returning "" rather than null lets getUniqueId still hash something.
		return pkg != null ? pkg : "";
	}

	//----
	static String md5(String input) {
	//----
		if (input == null) {
			return null;
		}
		MessageDigest hash = null;
		try {
			hash = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (hash != null) {
			hash.reset();
			byte[] md5Hash = null;
			try {
				md5Hash = hash.digest(input.getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (md5Hash != null) {
				return toHex(md5Hash);
			}
		}
		return null;
	}

	//----
	static String getUniqueId() {
	//----
		StringBuffer sb = new StringBuffer();
		// The id is sha1(pkgHash + sha1(idHash) + hex of shuffled key). Missing parts become empty
		// strings, so a result can still be produced.
		String pkgHash = AdUtils.sha1(AdUtils.getAppPackage());
		String idHash = AdUtils.getAndroidIdHash();
		if (pkgHash == null) {
			pkgHash = "";
		}
		if (idHash != null) {
			idHash = AdUtils.sha1(idHash);
		}
		if (idHash == null) {
			idHash = "";
		}
		sb.append(pkgHash).append(idHash);
		// The seed comes from up to 8 hex characters of each hash. For example, "1a2b3c4d" +
		// "5e6f7081" parses to 0x1a2b3c4d5e6f7081. A key that cannot be parsed falls back to seed
		// 0.
		String kk = pkgHash.substring(0, Math.min(8, pkgHash.length()))
				+ idHash.substring(0, Math.min(8, idHash.length()));
		long seed;
		try {
			seed = new BigInteger(kk, 16).longValue();
		}
		catch (Exception e) {
			seed = 0;
			e.printStackTrace();
		}
		// Shuffling a clone leaves shuffleKey's order untouched between calls, so the same seed
		// always gives the same permutation.
		byte[] s = shuffleKey.clone();
		int numberOfElementsToShuffle = s.length;
		Random random = new Random(seed);
		byte k;
		int pos;
		for (int k2 = 0; k2 < numberOfElementsToShuffle; k2++) {
			// This is a Fisher–Yates shuffle: slot k2 swaps with a random index in k2..length-1.
			// The seeded Random makes the order fixed for a given package and device.
			pos = random.nextInt(numberOfElementsToShuffle - k2) + k2;
			k = s[k2];
			s[k2] = s[pos];
			s[pos] = k;
		}
		// The shuffled bytes are appended as hex before the final sha1, which normally yields 40
		// lowercase hex characters.
		kk = AdUtils.toHex(s);
		return AdUtils.sha1(sb.append(kk).toString());
	}

	//----
	static int getInstallerStore() {
	//----
		PackageManager pkgManager = UnityPlayer.currentActivity.getPackageManager();
		// No package manager means the store cannot be determined.
		if (pkgManager == null) {
			return STORE_NONE;
		}
		String installer = pkgManager
				.getInstallerPackageName(UnityPlayer.currentActivity.getPackageName());
		// Installers match by exact name or package prefix. A null or unrecognised installer gives
		// STORE_NONE, which isInstalledFromStore reads as false.
		if (installer != null) {
			if (installer.equalsIgnoreCase("com.android.vending")
					|| installer.startsWith("com.google.")) {
				return STORE_GOOGLE_PLAY;
			}
			else if (installer.equalsIgnoreCase("com.amazon.venezia")
					|| installer.startsWith("com.amazon.")) {
				return STORE_AMAZON;
			}
			else if (installer.startsWith("com.sec.")
					|| installer.startsWith("com.samsung.")) {
				return STORE_SAMSUNG;
			}
		}
		return STORE_NONE;
	}

	/**
	 * Returns true if the Apk was installed via Google Play or another, supported
	 * app store.
	 */
	static boolean isInstalledFromStore() {
		return getInstallerStore() != STORE_NONE;
	}

}
