package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the ads SDK's ad size, which no registry here serves: a width and height in dp,
 * turned into pixels by the context's density. The smart banner is the screen's width, and 32, 50
 * or 90 dp high for a screen up to 400, up to 720, or over 720 dp high.
 */
public final class AdSize {
	private static final int FULL_WIDTH = -1;
	private static final int AUTO_HEIGHT = -2;

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getWidthInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return width == FULL_WIDTH ? metrics.widthPixels : Math.round(width * metrics.density);
	}

	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int heightDp = height;
		if (height == AUTO_HEIGHT) {
			float screenHeightDp = metrics.heightPixels / metrics.density;
			heightDp = screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
		}
		return Math.round(heightDp * metrics.density);
	}
}
