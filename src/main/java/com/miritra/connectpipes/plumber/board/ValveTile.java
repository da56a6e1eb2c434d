/*
 * Kind 5; its outlet is the side whose ordinal equals the rotation, so rotation 2 points DOWN.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * The start of the water: its one outlet is UP at rotation 0.
 */
public class ValveTile extends Tile {

	public ValveTile(int rotation) {
		super(5, TileType.VALVE, 0x1, rotation);
	}

	/**
	 * The outlet when the trace starts here (from NO_WAY); water coming back in goes nowhere.
	 */
	@Override
	public Direction getExit(Direction from) {
		return from == Direction.NO_WAY ? Direction.values()[getRotation()] : Direction.NO_WAY;
	}
}
