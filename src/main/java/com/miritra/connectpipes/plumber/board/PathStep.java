/*
 * An immutable record of one traced cell. The game screen reads only its row and col, from the
 * list the board's getPath returns, to tint the cells the water reached.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * One cell of a traced path: its place, the tile's state there, the side the water came in by,
 * and false when the cell was already on the path.
 */
public class PathStep {

	public final int row;
	public final int col;
	public final int state;
	public final Direction from;
	public final boolean isPrefixSegment;

	public PathStep(int row, int col, int state, Direction from, boolean isPrefixSegment) {
		this.row = row;
		this.col = col;
		this.state = state;
		this.from = from;
		this.isPrefixSegment = isPrefixSegment;
	}
}
