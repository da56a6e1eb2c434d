/*
 * Kind 3 tube with bits 0 to 2 set; water from UP exits RIGHT, and from DOWN exits UP.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * Open UP, RIGHT and DOWN at rotation 0. The water takes the next opening clockwise, so each
 * opening leads to one other and a trace can't run in a loop.
 */
public class TeeTube extends Tile {

	public TeeTube(int rotation) {
		super(3, TileType.TUBE, 0x7, rotation);
	}
}
