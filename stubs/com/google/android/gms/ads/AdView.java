package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner view, which no registry here serves. It measures to its ad
 * size, so a run shows where a banner sits, and answers each load on the main looper without a
 * network. Once destroyed, it answers no pending load.
 */
public class AdView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;
	private AdRequest lastRequest;

	public AdView(Context context) {
		super(context);
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** The request of the last load, for a test to read. */
	public AdRequest getLastRequest() {
		return lastRequest;
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
		AdRequest.answer(handler, adUnitId, adListener, () -> { });
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(adSize.getWidthInPixels(getContext()),
				adSize.getHeightInPixels(getContext()));
	}
}
