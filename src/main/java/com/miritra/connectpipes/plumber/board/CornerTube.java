/*
 * Kind 2 tube; bits 0 and 1 of its openings mask are set.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * Open UP and RIGHT at rotation 0.
 */
public class CornerTube extends Tile {

	public CornerTube(int rotation) {
		super(2, TileType.TUBE, 0x3, rotation);
	}
}
