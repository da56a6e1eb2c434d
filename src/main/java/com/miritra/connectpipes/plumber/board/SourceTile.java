/*
 * Kind 6 with a single opening, so water entering there finds no other exit.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * The end of the path: open UP at rotation 0.
 */
public class SourceTile extends Tile {

	public SourceTile(int rotation) {
		super(6, TileType.END, 0x1, rotation);
	}
}
