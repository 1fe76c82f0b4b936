package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Stand-in for the ads SDK's extras of a request, which no registry here serves: the key-value
 * pairs that go out with an ad request.
 */
public final class AdMobExtras {
	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}

	public Bundle getExtras() {
		return extras;
	}
}
