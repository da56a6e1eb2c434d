/*
 * A plain holder for an icon bitmap, a title and a store link.
 */
package com.miritra.connectpipes.plumber.housing_ad;

import android.graphics.Bitmap;

/**
 * A new game offered on the main menu.
 */
public class NewGameItem {
	public Bitmap icon;
	public String title;
	public String storeUrl;
}
