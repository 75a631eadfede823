/*
 * Shared helpers for the purchase tests. start() writes the store name into the app's PLATFORM
 * meta-data and only then launches the game, so the activity reads it while starting. googlePlay()
 * creates the billing service and registers its binder, so that every later bindService for that
 * component reaches this instance. until(), reached() and engineSince() drive the main looper
 * while polling for engine callbacks, and PLIST gives a catalog with one consumable and one
 * non-consumable.
 */
package com.renvelio.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the purchase tests share: the game started on a store platform, the store, waiting for answers. */
class Purchases {

	/**
	 * coins5 is a consumable with Name coins and Count 5; unlock has neither, and
	 * RCatProductsInfoTest shows such a product reported with its id as name and a count of 1.
	 */
	static final String PLIST = "<plist version=\"1.0\"><dict>"
			+ "<key>Consumables</key><dict><key>coins5</key><dict><key>Title</key><string>Five coins</string>"
			+ "<key>Price</key><string>0.99</string><key>Description</key><string>A bag</string>"
			+ "<key>Name</key><string>coins</string><key>Count</key><integer>5</integer></dict></dict>"
			+ "<key>Non-Consumables</key><dict><key>unlock</key><dict><key>Title</key><string>Unlock</string>"
			+ "<key>Price</key><string>1.99</string><key>Description</key><string>All runs</string></dict></dict>"
			+ "</dict></plist>";

	/** Starts the game on this store platform: GameActivity's start creates a new RCatIAPHelper. */
	static RCatGameActivity start(String platform) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The meta-data has to be written before launch, because the activity's start reads it
		// while creating RCatIAPHelper.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("PLATFORM", platform);
		return Game.launch(true).get();
	}

	/** Google Play's billing service stand-in, bound by the app from now on. */
	static MarketBillingService googlePlay() {
		MarketBillingService store = Robolectric.setupService(MarketBillingService.class);
		Application app = RuntimeEnvironment.getApplication();
		// Registered on the application, so every later bind to this component name returns this
		// binder; onBind gets a null intent.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MarketBillingService.class),
				store.onBind(null));
		return store;
	}

	/** Runs the main thread's work until the condition holds (background work may feed it). */
	static void until(Callable<Boolean> condition) throws Exception {
		// 500 rounds with 10 ms sleeps give roughly five seconds, plus the looper work itself,
		// before giving up.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The sleep leaves time for background threads to post their results to the main
			// looper before the next round.
			Thread.sleep(10);
		}
		throw new AssertionError("condition never held");
	}

	/** Whether the text reached the engine since the mark: waits for it as until() does. */
	static boolean reached(long mark, String text) throws Exception {
		until(() -> engineSince(mark).contains(text));
		// Never returns false: it either returns true or lets until() throw its AssertionError.
		return true;
	}

	/** What reached the engine since the mark (Game.mark()), once the main thread's work is done. */
	static String engineSince(long mark) throws Exception {
		// Idling first lets callbacks already posted to the main thread reach the engine record
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return Game.engineSince(mark, "");
	}
}
