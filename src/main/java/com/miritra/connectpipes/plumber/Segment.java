/*
 * An immutable triple of cell and rotation read from a level file, with equality and hash taken
 * over the cell only.
 */
package com.miritra.connectpipes.plumber;

/**
 * One cell of a level's solution path and the rotation it needs there. Two segments are equal
 * when they name the same cell, whatever their rotation.
 */
public class Segment {

	private final int row;
	private final int col;
	private final int rotation;

	public Segment(int row, int col, int rotation) {
		this.row = row;
		this.col = col;
		this.rotation = rotation;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public int getRotation() {
		return rotation;
	}

	@Override
	public boolean equals(Object o) {
		// A set or lookup therefore finds a segment by its cell, whatever its rotation.
		return o instanceof Segment && ((Segment) o).row == row && ((Segment) o).col == col;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: rotation is left out.
		return row * 31 + col;
	}
}
