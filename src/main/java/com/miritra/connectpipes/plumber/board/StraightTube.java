/*
 * Kind 1 tube; mask 0x5 sets bits 0 and 2, which are opposite sides.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * Open UP and DOWN at rotation 0.
 */
public class StraightTube extends Tile {

	public StraightTube(int rotation) {
		super(1, TileType.TUBE, 0x5, rotation);
	}
}
