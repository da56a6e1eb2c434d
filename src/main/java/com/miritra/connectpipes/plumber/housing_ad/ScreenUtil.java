/*
 * A static holder for one screen size, which activities such as the game screen set before layout
 * and helpers read to scale sizes. Both values are 0 until setScreenSize is called, so every
 * percentage gives 0.
 */
package com.miritra.connectpipes.plumber.housing_ad;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Keeps the screen size in pixels that the activities store, and turns percentages of it into
 * pixel sizes.
 */
public class ScreenUtil {

	private static int screenWidth;
	private static int screenHeight;

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int percentOfWidth(float percent) {
		// For example, width 1080 at 50 percent gives 540.
		return (int) (screenWidth * percent / 100.0f);
	}

	/**
	 * A share of the shorter side, so that it still fits when the screen is wider than tall.
	 */
	public static int percentOfWidthSafe(float percent) {
		return (int) (Math.min(screenWidth, screenHeight) * percent / 100.0f);
	}

	public static int percentOfDiagonal(float percent) {
		// Doubles avoid int overflow in the squares; 1080x1920 gives a diagonal of about 2203.
		return (int) (Math.sqrt((double) screenWidth * screenWidth + (double) screenHeight * screenHeight)
				* percent / 100.0f);
	}

	/**
	 * A share of the widest 9:16 frame that fits on the screen.
	 */
	public static int percentOfBestWidth(float percent) {
		// For example, 1080x1920 gives min(1080, 1080) = 1080; on 1200x1920 the height limits it
		// to 1080.
		return (int) (Math.min(screenWidth, screenHeight * 9 / 16.0f) * percent / 100.0f);
	}

	/**
	 * The given size in sp, scaled by the screen's shorter side against a 360 dp phone.
	 */
	public static float scaledTextSize(WindowManager windowManager, int sp) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		float shorterSideDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
		// For example, a shorter side of 411 dp turns 16 sp into about 18.3.
		return sp * shorterSideDp / 360.0f;
	}
}
