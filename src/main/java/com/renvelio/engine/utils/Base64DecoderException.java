/*
 * A checked exception, so every caller of Base64.decode must catch or declare it.
 */
package com.renvelio.engine.utils;

/**
 * Thrown by Base64.decode when its input is not Base64.
 */
public class Base64DecoderException extends Exception {

	public Base64DecoderException(String message) {
		super(message);
	}
}
