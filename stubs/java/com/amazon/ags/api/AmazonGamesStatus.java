package com.amazon.ags.api;

/**
 * Stand-in for the reasons the Amazon game services client gives for not being ready.
 */
public enum AmazonGamesStatus {
	CANNOT_BIND, CANNOT_AUTHORIZE, NOT_AUTHORIZED, NOT_AUTHENTICATED
}
