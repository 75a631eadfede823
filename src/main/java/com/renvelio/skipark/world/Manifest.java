/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.renvelio.skipark.world;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.renvelio.skipark.world.permission.C2D_MESSAGE";
	}
}
