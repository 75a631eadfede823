/*
 * Tests the engine's links to outside services under Robolectric: tap points fetched and spent,
 * push enabled, tagged and opened, game results switched on by the PLATFORM meta-data, and an
 * engagement sent to a local HTTP server. Most tests first start the game with Game.launch(true),
 * because the helpers reach their context through the running activity. Engine callbacks are read
 * back as text: Game.mark() is taken before the calls and Game.engineSince() returns what arrived
 * after it, one callback per line and in order. The helpers keep static state between tests, so
 * the push test ends by calling reset().
 */
package com.renvelio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renvelio.skipark.world.GameActivity;
import com.urbanairship.push.PushManager;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The outside services the engine calls, each through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

	@Test
	public void tapPointsFetchedAndSpentOrRefused() throws Exception {
		Game.launch(true);
		// Taking the mark before any helper call keeps callbacks from launch or earlier tests out
		// of the lines checked below.
		long mark = Game.mark();
		RCatTapJoyHelper.initialize("app", "secret");
		// Seeds a balance of 30 that getTapPoints must report back; commit() writes synchronously,
		// so the value is in place before the next call.
		RCatGameActivity.getContext().getSharedPreferences("tapjoy", 0).edit().putInt("tap_points", 30).commit();
		RCatTapJoyHelper.getTapPoints();
		// Worked example: 30 minus 20 leaves 10, reported as nativeSpendOnComplete point=10; the
		// second spend of 20 exceeds those 10 and is refused through nativeOnFailed.
		RCatTapJoyHelper.spendTapPoints(20);
		RCatTapJoyHelper.spendTapPoints(20);
		String[] calls = Game.engineSince(mark, "nativeOnFailed").split("\n");
		assertEquals("[engine] nativeUpdateOnComplete point=30", calls[0]);
		assertEquals("[engine] nativeSpendOnComplete point=10", calls[1]);
		assertTrue(calls[2], calls[2].startsWith("[engine] nativeOnFailed error="));
	}

	@Test
	public void pushEnabledWithTagsAndOpened() throws Exception {
		// The app's own Application makes the push client take off.
		Application app = Game.launch(true).get().getApplication();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// A C2DM receive intent aimed at the app's own package, carrying the alert text the
		// notification should show.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("alert", "Fresh snow");
		// Disabling first means the enable below starts from a known off state, whatever an
		// earlier test left.
		RCatUrbanAirshipNotification.enablePush(false);
		RCatUrbanAirshipNotification.enablePush(true);
		RCatUrbanAirshipNotification.addTag("a");
		RCatUrbanAirshipNotification.addTag("b");
		// Tags are compared as a set, so the order of addTag calls does not matter, and adding a
		// tag must not drop the previous one.
		assertEquals(new HashSet<>(Arrays.asList("a", "b")), PushManager.shared().getTags());
		app.sendBroadcast(push);
		// Idling runs the receiver, which posts the notification that the next line reads.
		shadowOf(Looper.getMainLooper()).idle();
		// Sending the content intent acts as a tap on the notification, which must start
		// GameActivity.
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ComponentName(app, GameActivity.class),
				shadowOf(app).getNextStartedActivity().getComponent());
		RCatUrbanAirshipNotification.enablePush(false);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// The count stays at the one notification from before: a push received while disabled
		// posts nothing.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		RCatUrbanAirshipNotification.reset();
	}

	@Test
	public void gameResultsAvailableOnAmazonOnly() throws Exception {
		Activity activity = Game.launch(true).get();
		// Initialized before any PLATFORM value is written, the helper must report results as
		// unavailable.
		RCatGameResultsHelper.initialize();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(RCatGameResultsHelper.isGameResultsAvailable());
		// Writing "Amazon" into the app's meta-data and initializing again must switch
		// availability on; the idle lets the helper finish on the main thread before it is asked.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("PLATFORM", "Amazon");
		RCatGameResultsHelper.initialize();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RCatGameResultsHelper.isGameResultsAvailable());
	}

	@Test
	public void engagementRegisteredAtTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		// LocalServer collects each request URI in a queue; poll waits up to ten seconds and gives
		// null if nothing came, which makes the next line fail.
		try (LocalServer server = new LocalServer()) {
			AppRedeemSDK.initialize(app);
			AppRedeemSDK.registerEngagement(7);
			URI request = server.requests.poll(10, TimeUnit.SECONDS);
			assertEquals("/redeem_android.php", request.getPath());
			// With the phone-state permission, uuid and imei both carry the device id and sid the
			// Android ID; sernum stays empty.
			assertEquals("uuid=356938035643809&sid=a1b2&imei=356938035643809&sernum=&v=3&appid=YOUR_APP_ID"
					+ "&k=D7C88CDAE0D423936BC15F636C8A422C&actionid=7&actionidk=E0D964B1A621FC5A90529DBC35ADB982",
					request.getQuery());
			// Without the phone-state permission the Android ID is the device's id.
			shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
			// Initializing again makes the helper read the ids anew after the permission change.
			AppRedeemSDK.initialize(app);
			AppRedeemSDK.registerEngagement(7);
			// Now uuid falls back to the Android ID and imei is empty; k and actionidk differ from
			// the first request, so they follow the ids sent.
			assertEquals("uuid=a1b2&sid=a1b2&imei=&sernum=&v=3&appid=YOUR_APP_ID"
					+ "&k=9172DCCBA8FF40299640376F362358FE&actionid=7&actionidk=399CD0C26395DAC5666FBE8C21AD5668",
					server.requests.poll(10, TimeUnit.SECONDS).getQuery());
		}
	}
}
