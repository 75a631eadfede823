/*
 * Tests the engine's Google Play purchase calls through RCatIAPHelper against a
 * MarketBillingService stub whose requests list records what the game asked the store. Each test
 * prepares the store with Purchases, starts the game for the GooglePlay platform, and loads the
 * product plist. It then buys, restores or consumes products and checks the engine log, the store
 * requests, the dialogs or the consumable counts. Purchases.until waits on conditions that other
 * threads satisfy.
 */
package com.renvelio.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.vending.billing.MarketBillingService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine's purchase calls on Google Play, through RCatIAPHelper as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {

	@Test
	public void plistCatalogIsListed() throws Exception {
		Purchases.googlePlay();
		Purchases.start("GooglePlay");
		// Product info is available only after the plist is loaded.
		RCatIAPHelper.initStoreWithData(Purchases.PLIST.getBytes("UTF-8"));
		Object[] catalog = (Object[]) RCatIAPHelper.getProductsInfo();
		// The catalog is flat, with six entries per product starting at its id, so 12 entries
		// means two products.
		assertEquals(12, catalog.length);
		int coins = Arrays.asList(catalog).indexOf("coins5");
		assertArrayEquals(new Object[] { "coins5", "Five coins", "0.99", "A bag", "coins", "5" },
				Arrays.copyOfRange(catalog, coins, coins + 6));
		int unlock = Arrays.asList(catalog).indexOf("unlock");
		assertArrayEquals(new Object[] { "unlock", "Unlock", "1.99", "All runs", "unlock", "1" },
				Arrays.copyOfRange(catalog, unlock, unlock + 6));
	}

	@Test
	public void unpaidPurchaseIsCancelledAndAnUnsignedPaidOneIsDropped() throws Exception {
		MarketBillingService store = Purchases.googlePlay();
		Purchases.start("GooglePlay");
		RCatIAPHelper.initStoreWithData(Purchases.PLIST.getBytes("UTF-8"));
		long log = Game.mark();
		RCatIAPHelper.buyProduct("unlock");
		// With nothing paid, the store cancels and the engine gets nativeBuyProductOnCancelled
		// with userCancelled=1.
		assertTrue(Purchases.reached(log, "nativeBuyProductOnCancelled productId=unlock userCancelled=1 errorMessage=RESULT_USER_CANCELED"));

		log = Game.mark();
		store.setPaid("unlock");
		RCatIAPHelper.buyProduct("unlock");
		// Waits until the purchase details are requested before the engine log is read.
		Purchases.until(() -> store.requests.contains("GET_PURCHASE_INFORMATION"));
		String engine = Purchases.engineSince(log);
		// A paid purchase without a signature never reaches the engine, is never confirmed and is
		// not recorded as bought.
		assertFalse(engine.contains("nativeBuyProduct"));
		assertFalse(store.requests.contains("CONFIRM_NOTIFICATIONS"));
		assertFalse(RCatIAPHelper.isProductBought("unlock"));
	}

	@Test
	public void billingNotSupportedShowsTheWarning() throws Exception {
		// With the billing service unbindable, buying shows the "not supported" dialog instead of
		// calling the engine.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(RCatIAPConsts.MARKET_BILLING_SERVICE_ACTION);
		Purchases.start("GooglePlay");
		RCatIAPHelper.initStoreWithData(Purchases.PLIST.getBytes("UTF-8"));
		long log = Game.mark();
		RCatIAPHelper.buyProduct("unlock");
		String engine = Purchases.engineSince(log);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RCatLocalization.BILLING_TITLE, shadowOf(dialog).getTitle().toString());
		assertEquals(RCatLocalization.BILLING_NOT_SUPPORTED, shadowOf(dialog).getMessage().toString());
		assertFalse(engine.contains("nativeBuyProduct"));
	}

	@Test
	public void transactionsAreRestoredOnTheFirstStartOnly() throws Exception {
		MarketBillingService store = Purchases.googlePlay();
		Purchases.start("GooglePlay");
		Purchases.until(() -> store.requests.contains("RESTORE_TRANSACTIONS"));
		// The first start sends RESTORE_TRANSACTIONS and then sets db_initialized in default
		// preferences.
		Purchases.until(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication()).getBoolean("db_initialized", false));

		Purchases.start("GooglePlay");
		// Two starts give four support checks. Waiting for the fourth ensures the second start has
		// run before the restore count is checked.
		Purchases.until(() -> Collections.frequency(store.requests, "CHECK_BILLING_SUPPORTED") == 4);
		assertEquals(1, Collections.frequency(store.requests, "RESTORE_TRANSACTIONS"));
	}

	@Test
	public void ownedConsumablesComeFromThePurchaseDatabaseAndAreConsumed() throws Exception {
		Purchases.googlePlay();
		Purchases.start("GooglePlay");
		long log = Game.mark();
		// Delivers a PURCHASED response for coins5 directly, as the store's notification would,
		// with order id order.1.
		RCatResponseHandler.purchaseResponse(RuntimeEnvironment.getApplication(), RCatIAPConsts.PurchaseState.PURCHASED,
				"coins5", "order.1", 1L, null);
		assertTrue(Purchases.reached(log, "nativeBuyProductOnComplete productId=coins5"));
		RCatIAPHelper.initStoreWithData(Purchases.PLIST.getBytes("UTF-8"));
		// Buying coins5 adds 5 to the coins group, matching the last two catalog entries "coins"
		// and "5".
		Purchases.until(() -> RCatIAPHelper.getNotProcessedConsumables("coins") == 5);

		assertTrue(RCatIAPHelper.consumeProduct("coins", 2));
		// Asking for 4 when 3 remain fails and leaves the count at 3.
		assertFalse(RCatIAPHelper.consumeProduct("coins", 4));
		assertEquals(3, RCatIAPHelper.getNotProcessedConsumables("coins"));
		Purchases.start("GooglePlay");
		RCatIAPHelper.initStoreWithData(Purchases.PLIST.getBytes("UTF-8"));
		// After a restart the count of 3 is read from the purchase database, so consumption
		// persists.
		Purchases.until(() -> RCatIAPHelper.getNotProcessedConsumables("coins") == 3);
	}
}
