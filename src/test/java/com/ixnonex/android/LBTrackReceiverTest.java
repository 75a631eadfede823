/*
 * Checks the install-referrer receiver end to end against a LocalServer. A broadcast made while
 * the app's meta-data lacks LB_TRACKING_ID must send nothing. One made after the id is set must
 * send exactly one install request carrying id, key, package and the raw referrer.
 */
package com.ixnonex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.renvelio.engine.LocalServer;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An install referrer, as the store broadcasts it, reaches the tracking server. */
@RunWith(RobolectricTestRunner.class)
public class LBTrackReceiverTest {

	private static void install(Application app, String referrer) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer));
		// Runs the queued broadcast on the main looper immediately, so the receiver has read the
		// meta-data before the test changes it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void referrerReportedAndNoneWithoutTrackingId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The package's live meta-data Bundle, so removing or putting a key here changes what the
		// receiver reads.
		Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
		try (LocalServer server = new LocalServer()) {
			metaData.remove("LB_TRACKING_ID");
			install(app, "utm_source=none");
			metaData.putString("LB_TRACKING_ID", "track-1");
			install(app, "utm_source=ad");
			URI request = server.requests.poll(10, TimeUnit.SECONDS);
			assertEquals("/install", request.getPath());
			assertEquals("id=track-1&key=TRACKING_KEY_PLACEHOLDER&package=com.renvelio.skipark.world"
					+ "&referrer=utm_source=ad", request.getQuery());
			// The empty one-second poll shows that the first broadcast sent nothing and the second
			// sent only one request.
			assertNull(server.requests.poll(1, TimeUnit.SECONDS));
		}
	}
}
