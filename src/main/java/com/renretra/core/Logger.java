package com.renretra.core;

import android.util.Log;

import com.androidnetworking.error.ANError;

/**
 * Logs messages to LogCat while in testing mode
 */
public final class Logger {

	/**
	 * Logs an error
	 * 
	 * @param msg
	 */
	public static void error(final String msg) {
		if (RenreTra.IN_TESTING_MODE) {
			Log.e("", msg);
		}
	}

	/**
	 * Logs an error with the Throwable as Cause
	 * 
	 * @param msg
	 * @param t
	 */
	public static void error(final String msg, final Throwable t) {
		if (RenreTra.IN_TESTING_MODE) {
			Log.e("", msg, t);
		}
	}

	/**
	 * Logs a message
	 * 
	 * @param msg
	 */
	public static void info(final String msg) {
		if (RenreTra.IN_TESTING_MODE) {
			Log.i("", msg);
		}
	}

	/**
	 * Prints the details of a network error
	 *
	 * @param anError 
	 */
	public static void printANError(final ANError anError){
		if(RenreTra.IN_TESTING_MODE){
			info("==============================\n" + "Error Code: " + anError.getErrorCode() + "\n Error Body: " + anError.getErrorBody()
					+ "\n Error Details: " + anError.getErrorDetail() + "");
		}
	}

	/**
	 * Logs a warning
	 * 
	 * @param msg
	 */
	public static void warn(final String msg) {
		if (RenreTra.IN_TESTING_MODE) {
			Log.w("", msg);
		}
	}

}
