package com.tapjoy;

/**
 * Stand-in for the Tapjoy client's featured app description. The code only passes it on.
 */
public class TapjoyFeaturedAppObject {
}
