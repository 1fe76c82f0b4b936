/*
 * Checks the app's manifest at runtime for the ad plugin. It reads application meta-data and looks
 * up permissions, activities and receivers through the package manager of
 * UnityPlayer.currentActivity. A failed check logs a message naming what is missing and returns
 * false. When the item is marked must, the same message is also shown as a long bottom-centre
 * toast, unless enabled is false. getMetaInt feeds checkMetaData, and isClassAvailable tests
 * whether a class can be loaded.
 */
package com.evvivan.u3d.plugins.google.admob;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

//========================================================================================
class ManifestChecks {
//========================================================================================
	private static final String logTag = "EvviVan-Admob-Ad";
	/**
	 * Clearing this suppresses the toasts from these checks; the log lines are still written.
	 */
	static boolean enabled = true;

	//----
	static String getMetaString(String key) {
	//----
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		// Any failure, including an unknown package, is printed and yields null. A missing
		// meta-data bundle or key also yields null.
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(
					UnityPlayer.currentActivity.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Bundle bundle = appInfo.metaData;
				if (bundle != null) {
					return bundle.getString(key);
				}
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//----
	private static void showMessage(final String msg, final int duration) {
	//----
		if (!ManifestChecks.enabled) {
			return;
		}
		// Toasts must be created on the UI thread, so a ToastShower is posted. Gravity code 7 is
		// bottom centre and duration code 1 is long.
		UnityPlayer.currentActivity.runOnUiThread(new ToastShower(7, duration, msg, 0, 0));
	}

	//----
	static boolean checkPermission(String permName, boolean must, String param) {
	//----
		int granted = UnityPlayer.currentActivity
				.checkCallingOrSelfPermission(permName);
		// Any result other than granted is reported as the permission not being declared.
		if (granted != PackageManager.PERMISSION_GRANTED) {
			// must chooses "Error" over "Warning". A non-null param is appended after a comma, so
			// "needed for ads" gives "..., needed for ads.".
			String msg = logTag + " " + (must ? "Error" : "Warning")
					+ ": Permission \"" + permName
					+ "\" is not declared in AndroidManifest.xml";
			if (param != null) {
				msg += ", " + param + ".";
			}
			else {
				msg += ".";
			}
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(logTag, msg);
			if (must) {
				showMessage(msg, 1);
			}
			return false;
		}
		return true;
	}

	//----
	static int getMetaInt(String key) {
	//----
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(
					UnityPlayer.currentActivity.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Bundle bundle = appInfo.metaData;
				if (bundle != null) {
					// Bundle.getInt returns 0 when the key is absent or is not an int, the same as
					// the failure path, so callers cannot tell these cases apart.
					return bundle.getInt(key);
				}
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	//----
	static boolean checkActivity(String cls, boolean must, String param) {
	//----
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			// Only whether the lookup throws matters; the returned info is discarded.
			pm.getActivityInfo(
					new ComponentName(UnityPlayer.currentActivity, cls),
					PackageManager.GET_META_DATA);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			String msg = logTag + " " + (must ? "Error" : "Warning")
					+ ": Activity \"" + cls
					+ "\" is not declared in AndroidManifest.xml";
			if (param != null) {
				msg += ", " + param + ".";
			}
			else {
				msg += ".";
			}
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(logTag, msg);
			if (must) {
				showMessage(msg, 1);
			}
		}
		return false;
	}

	//----
	static boolean isClassAvailable(String cls) {
	//----
		try {
			// Loading the class also initialises it. Any exception is treated as the class being
			// unavailable.
			Class.forName(cls);
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	//----
	static boolean checkReceiver(String cls, boolean must, String param) {
	//----
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			// As with activities, only a NameNotFoundException marks the receiver as missing.
			pm.getReceiverInfo(
					new ComponentName(UnityPlayer.currentActivity, cls),
					PackageManager.GET_META_DATA);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			String msg = logTag + " " + (must ? "Error" : "Warning")
					+ ": Receiver \"" + cls
					+ "\" is not declared in AndroidManifest.xml";
			if (param != null) {
				msg += ", " + param + ".";
			}
			else {
				msg += ".";
			}
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(logTag, msg);
			if (must) {
				showMessage(msg, 1);
			}
		}
		return false;
	}

	//----
	static void logInfo(String msg) {
	//----
		Log.i(logTag, msg);
		// Unlike the checks, this always shows a toast, subject only to enabled.
		showMessage(msg, 1);
	}

	//----
	static boolean checkMetaData(String key, boolean must, String param) {
	//----
		boolean found = getMetaInt(key) > 0;
		if (!found) {
			String msg = logTag + " " + (must ? "Error" : "Warning")
					+ ": MetaData \"" + key
					+ "\" is not declared in AndroidManifest.xml";
			if (param != null) {
				msg += ", " + param + ".";
			}
			else {
				msg += ".";
			}
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(logTag, msg);
			if (must) {
				showMessage(msg, 1);
			}
		}
		return found;
	}

}
