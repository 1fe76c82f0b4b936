package com.google.android.gms.ads;

import android.os.Handler;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ads SDK's request, which no registry here serves. It holds what the plug-in
 * puts into a request and answers loads without a network.
 */
public final class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private final AdMobExtras networkExtras;
	private final Boolean childDirected;
	private final Set<String> testDevices;

	private AdRequest(Builder builder) {
		networkExtras = builder.networkExtras;
		childDirected = builder.childDirected;
		testDevices = new HashSet<String>(builder.testDevices);
	}

	public AdMobExtras getNetworkExtras() {
		return networkExtras;
	}

	/** Null when the request leaves the child-directed tag unset. */
	public Boolean getChildDirectedTreatment() {
		return childDirected;
	}

	public boolean isTestDevice(String deviceId) {
		return testDevices.contains(deviceId);
	}

	/**
	 * Answers a load on the handler's thread, as the SDK answers on the UI thread. With no network
	 * here, a blank ad unit id is the one failure; onLoaded runs before the listener hears of a
	 * load.
	 */
	static void answer(Handler handler, String adUnitId, final AdListener listener,
			final Runnable onLoaded) {
		final boolean valid = adUnitId != null && adUnitId.trim().length() > 0;
		handler.post(() -> {
			if (!valid) {
				listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				return;
			}
			onLoaded.run();
			listener.onAdLoaded();
		});
	}

	public static final class Builder {
		private AdMobExtras networkExtras;
		private Boolean childDirected;
		private final Set<String> testDevices = new HashSet<String>();

		public Builder addNetworkExtras(AdMobExtras extras) {
			networkExtras = extras;
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			this.childDirected = childDirected;
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
