package com.amazon.ags.api;

import java.util.EnumSet;

/**
 * Stand-in for the Amazon game services features a game asks for. The game only ever asks for all
 * of them, so none is named here.
 */
public enum AmazonGamesFeature {
	/**
	 * Empty here; the real enum names its features.
	 */
	;

	public static EnumSet<AmazonGamesFeature> all() {
		return EnumSet.allOf(AmazonGamesFeature.class);
	}
}
