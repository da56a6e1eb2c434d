/*
 * An enum with SUCCEED as its one and only constant.
 */
package com.miritra.connectpipes.plumber;

public enum HintResult {
	SUCCEED
}
