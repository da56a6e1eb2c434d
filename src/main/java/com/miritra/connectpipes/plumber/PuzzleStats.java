/*
 * Counts the moves on one level, against the solution's segment count, and turns them into 1 to 3
 * points. The total of solved levels is kept across levels in the preferences file.
 */
package com.miritra.connectpipes.plumber;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the player's turns on one level and gives its points, and counts the solved levels in
 * the game's preferences.
 */
public class PuzzleStats {

	private static final String SOLVED_KEY = "com.miritra.connectpipes.plumber.SOLVED_COUNT";
	private final SharedPreferences prefs;
	private final int segments;
	private int moves = 0;

	public PuzzleStats(Context context, int segments) {
		prefs = context.getSharedPreferences("com.miritra.connectpipes.plumber.preferences",
				Context.MODE_PRIVATE);
		this.segments = segments;
	}

	public void countMove() {
		moves++;
	}

	/**
	 * 3 points for at most one turn per segment of the path, 2 for at most two, else 1.
	 */
	public int getPoints() {
		// For example, with 6 segments: 6 moves gives 3, 12 gives 2 and 13 gives 1. With 0
		// segments, only 0 moves gives 3.
		return moves <= segments ? 3 : moves <= 2 * segments ? 2 : 1;
	}

	public void countSolved() {
		prefs.edit().putInt(SOLVED_KEY, getSolvedCount() + 1).apply();
	}

	public int getSolvedCount() {
		return prefs.getInt(SOLVED_KEY, 0);
	}
}
