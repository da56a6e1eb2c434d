/*
 * Base of every cell type: it holds a fixed kind, type and openings mask, plus a rotation the
 * player changes. isOpen undoes the rotation to test a side against the mask. getExit walks
 * clockwise from the entry side, and getState packs kind and rotation into the level-file code.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * One cell of the board. Its openings are given at rotation 0 as bits in Direction order (UP is
 * bit 0); rotation r turns them r quarter turns clockwise.
 */
public abstract class Tile {

	private final int kind;
	private final TileType type;
	private final int openings;
	private int rotation;

	protected Tile(int kind, TileType type, int openings, int rotation) {
		this.kind = kind;
		this.type = type;
		this.openings = openings;
		this.rotation = rotation;
	}

	private boolean isOpen(Direction side) {
		return side != Direction.NO_WAY
				&& (openings >> ((side.ordinal() - rotation + 4) % 4) & 1) != 0;
	}

	/**
	 * The side the water leaves by when it comes in at from: the next opening clockwise after
	 * from, or NO_WAY when from is not an opening. A straight tube so goes straight on, a corner
	 * takes its other opening.
	 */
	public Direction getExit(Direction from) {
		if (!isOpen(from))
			return Direction.NO_WAY;
		for (int i = 1; i < 4; i++) {
			Direction side = Direction.values()[(from.ordinal() + i) % 4];
			if (isOpen(side))
				return side;
		}
		return Direction.NO_WAY;
	}

	public TileType getType() {
		return type;
	}

	/**
	 * The tile's grid code: kind * 10 + rotation.
	 */
	public int getState() {
		return kind * 10 + rotation;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void rotate() {
		// Wraps after four turns, so rotate keeps the value from 0 to 3; setRotation stores
		// whatever it is given.
		rotation = (rotation + 1) % 4;
	}
}
