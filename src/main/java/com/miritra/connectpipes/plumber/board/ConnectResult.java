/*
 * The outcomes that the screen's tap handling branches on.
 */
package com.miritra.connectpipes.plumber.board;

/**
 * What a tap on a cell did: turned a tube, did nothing, or traced the water from the valve.
 */
public enum ConnectResult {
	ROTATED, CANNOT_ROTATE, PATH_FOUND, NO_PATH_FOUND
}
