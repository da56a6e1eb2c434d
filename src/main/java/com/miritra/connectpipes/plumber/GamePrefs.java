/*
 * Static helpers that keep the highest level reached and the sound switch in one private
 * SharedPreferences file, which each call opens again from the given Context; writes use apply, so
 * they return before the value reaches disk.
 */
package com.miritra.connectpipes.plumber;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePrefs {
	
	public static int getCurrentLevel(Context context){
		SharedPreferences prefs = context.getSharedPreferences(
				"com.miritra.connectpipes.plumber.preferences",
				Context.MODE_PRIVATE);
		return prefs.getInt("com.miritra.connectpipes.plumber.currentlevel", 1);
	}
	
	public static void setCurrentLevel(Context context, int level){
		SharedPreferences prefs = context.getSharedPreferences(
				"com.miritra.connectpipes.plumber.preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// The stored level only rises: with 5 stored, setting 3 writes nothing, and with nothing
		// stored the default of 1 means that setting 1 writes nothing either.
		if(level>getCurrentLevel(context)){
			prefsEditor.putInt("com.miritra.connectpipes.plumber.currentlevel", level);
			prefsEditor.apply();
		}
	}
	
	public static void setSoundOn(Context context, boolean isOn){
		SharedPreferences prefs = context.getSharedPreferences(
				"com.miritra.connectpipes.plumber.preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("com.miritra.connectpipes.plumber.isSoundOn", isOn);
		prefsEditor.apply();
	}
	
	public static boolean isSoundOn(Context context){
		SharedPreferences prefs = context.getSharedPreferences(
				"com.miritra.connectpipes.plumber.preferences",
				Context.MODE_PRIVATE);
		// Sound counts as on until false has been stored.
		return prefs.getBoolean("com.miritra.connectpipes.plumber.isSoundOn", true);
	}
}
