/*
 * Kind 7 with a zero mask, so getExit always gives NO_WAY.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * A cell with no openings.
 */
public class EmptyTile extends Tile {

	public EmptyTile(int rotation) {
		super(7, TileType.EMPTY, 0, rotation);
	}
}
