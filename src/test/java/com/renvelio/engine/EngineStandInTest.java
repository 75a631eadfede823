package com.renvelio.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine stand-in is built and loaded: a localized string comes back as its key. */
@RunWith(RobolectricTestRunner.class)
public class EngineStandInTest {

	@Test
	public void localizedStringComesFromTheEngine() {
		System.loadLibrary("game");
		assertEquals(RCatLocalization.CONFIRMATION, RCatLocalization.getStringLocalized(RCatLocalization.CONFIRMATION));
	}
}
