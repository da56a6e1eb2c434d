/*
 * A plain holder with public fields for a listed game's links, name, probability value and icon
 * bitmap.
 */
package com.miritra.connectpipes.plumber.housing_ad;

import android.graphics.Bitmap;

/**
 * One entry of the games list that MoreGames shows.
 */
public class MoreGameInfo {
	public String pictureUrl;
	public String largePictureUrl;
	public String webUrl;
	public String gameName;
	public int probability;
	public Bitmap icon;
}
