/*
 * Holds one static value, shared across the app, that screens set and read.
 */
package com.miritra.connectpipes.plumber;

/**
 * The day of the year that the daily level files use, set by MainMenu.showDailyPuzzles.
 */
public class DailyProgress {

	public static int daysBetween;
}
