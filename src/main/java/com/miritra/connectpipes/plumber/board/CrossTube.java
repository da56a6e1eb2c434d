/*
 * Kind 4 tube whose exit rule returns the opposite side.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * Open on all four sides; the water goes straight on.
 */
public class CrossTube extends Tile {

	public CrossTube(int rotation) {
		super(4, TileType.TUBE, 0xF, rotation);
	}

	@Override
	public Direction getExit(Direction from) {
		// For example, from UP (0) the water exits DOWN (2); NO_WAY is returned unchanged.
		return from == Direction.NO_WAY ? from : Direction.values()[(from.ordinal() + 2) % 4];
	}
}
