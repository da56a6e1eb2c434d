/*
 * Stores level states as enum names in one private preferences file, through a single shared
 * instance whose preferences each getInstance call binds again. Each regular level has its own
 * key, made by appending the level index to a prefix. The eight daily states share one
 * comma-joined string, which setDailyLevelPassed reads in full and rewrites.
 */
package com.miritra.connectpipes.plumber;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The state of each regular level (0-based) and of the eight daily levels, kept in the game's
 * preferences file and read there on every call.
 */
public class LevelProgress {

	public enum LevelState {
		LOCKED, UNLOCKED, PASSED, POINTS1, POINTS2, POINTS3
	}

	private static final String LEVEL_KEY = "com.miritra.connectpipes.plumber.LEVEL_STATE_";
	private static final String DAILY_KEY = "com.miritra.connectpipes.plumber.DAILY_LEVELS_STATES_PREF";
	private static LevelProgress instance;
	private SharedPreferences prefs;

	public static LevelProgress getInstance(Context context) {
		if (instance == null)
			instance = new LevelProgress();
		// Bound again on each call, so the instance never keeps a context that has gone.
		instance.prefs = context.getSharedPreferences(
				"com.miritra.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
		return instance;
	}

	/**
	 * The first level is UNLOCKED until passed, the others LOCKED until reached.
	 */
	public LevelState getLevelState(int level) {
		// valueOf throws IllegalArgumentException if a stored string is not one of the state
		// names.
		return LevelState.valueOf(prefs.getString(LEVEL_KEY + level,
				(level == 0 ? LevelState.UNLOCKED : LevelState.LOCKED).name()));
	}

	public void setLevelState(int level, LevelState state) {
		prefs.edit().putString(LEVEL_KEY + level, state.name()).apply();
	}

	/**
	 * Stored as eight state names joined by commas; all UNLOCKED when nothing is stored.
	 */
	public LevelState[] getDailyLevelStates() {
		LevelState[] states = new LevelState[8];
		String[] names = prefs.getString(DAILY_KEY, "").split(",");
		for (int i = 0; i < 8; i++)
			states[i] = names.length == 8 ? LevelState.valueOf(names[i]) : LevelState.UNLOCKED;
		return states;
	}

	public LevelState getDailyLevelState(int level) {
		// level must be 0 to 7, or the array index throws.
		return getDailyLevelStates()[level];
	}

	public void setDailyLevelPassed(int level) {
		LevelState[] states = getDailyLevelStates();
		states[level] = LevelState.PASSED;
		// Builds e.g. PASSED,UNLOCKED,... with no trailing comma, the form that
		// getDailyLevelStates splits back.
		StringBuilder names = new StringBuilder(states[0].name());
		for (int i = 1; i < 8; i++)
			names.append(',').append(states[i].name());
		prefs.edit().putString(DAILY_KEY, names.toString()).apply();
	}
}
