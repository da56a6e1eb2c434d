/*
 * Tile roles; the screen uses TUBE to block taps on frozen cells.
 */
package com.miritra.connectpipes.plumber.board;

public enum TileType {
	TUBE, END, VALVE, EMPTY
}
