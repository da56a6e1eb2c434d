/*
 * Maps each encryption choice to a fixed integer code and back.
 */
package com.renretra.core;

/**
 * This enum holds various encryption algorithms
 */
public enum EncryptorType {
	NONE(0), SHA1(1), MD5(2), SHA256(3), AES(4);

	public static EncryptorType valueOf(final int value) {
		// Works only because each code equals the constant's declared position; a code outside 0
		// to 4 throws ArrayIndexOutOfBoundsException.
		return values[value];
	}

	private final int value;

	private static EncryptorType[] values = values();
	EncryptorType(final int v) {
		value = v;
	}

	public final int getValue() {
		return value;
	}
}
