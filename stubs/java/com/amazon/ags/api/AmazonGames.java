package com.amazon.ags.api;

/**
 * Stand-in for the Amazon game services client as the game holds it.
 */
public interface AmazonGames {

	/** True once the client is bound and signed in. */
	boolean isReady();

	/** Hands the client to the native part of game services (libAmazonGamesJni). */
	void initializeJni();
}
