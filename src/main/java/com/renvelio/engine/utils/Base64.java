/*
 * Passes the input to Android's Base64 with the DEFAULT flags and turns its unchecked
 * IllegalArgumentException into a Base64DecoderException, so callers must handle bad input.
 */
package com.renvelio.engine.utils;

/**
 * Base64 decoding that reports bad input with a checked exception.
 */
public class Base64 {

	public static byte[] decode(String source) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
