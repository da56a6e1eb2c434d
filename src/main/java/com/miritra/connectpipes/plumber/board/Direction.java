/*
 * Ordinals 0 to 3 index the openings bits and rotations in Tile.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * The four sides of a cell in clockwise order, and NO_WAY for none.
 */
public enum Direction {
	UP, RIGHT, DOWN, LEFT, NO_WAY
}
