/*
 * Runs the engine's purchase path through RCatIAPHelper against PurchasingManager. It covers
 * product data reaching the catalog, a purchase cancelled when the item is not paid, a completed
 * purchase, and the consumable count after a restart. Game.mark records a log position, and
 * Purchases.reached checks that a given native call was logged after it.
 */
package com.renvelio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's purchase calls on the Amazon Appstore, through RCatIAPHelper as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest {

	@Test
	public void itemDataAndPurchasesReachTheEngine() throws Exception {
		Purchases.start("Amazon");
		RCatIAPHelper.initStoreWithData(Purchases.PLIST.getBytes("UTF-8"));
		PurchasingManager.addItem(new PurchasingManager.Item("unlock", "Unlock all", "Every run", "$2.49"));
		long log = Game.mark();
		RCatIAPHelper.refreshStore();
		assertTrue(Purchases.reached(log, "nativeUpdateProductDataOnComplete"));
		Object[] catalog = (Object[]) RCatIAPHelper.getProductsInfo();
		int unlock = Arrays.asList(catalog).indexOf("unlock");
		// getProductsInfo returns one flat array in which each id is followed by its title, price
		// and description, so the three entries after unlock's index are checked.
		assertEquals(Arrays.asList("Unlock all", "$2.49", "Every run"), Arrays.asList(catalog).subList(unlock + 1, unlock + 4));

		log = Game.mark();
		RCatIAPHelper.buyProduct("coins5");
		// Without setPaid, the purchase ends as a cancel by the user.
		assertTrue(Purchases.reached(log, "nativeBuyProductOnCancelled productId=coins5 userCancelled=1"));

		log = Game.mark();
		PurchasingManager.setPaid("coins5");
		RCatIAPHelper.buyProduct("coins5");
		assertTrue(Purchases.reached(log, "nativeBuyProductOnComplete productId=coins5"));
		// The purchase was recorded: a new start counts it from the purchase database.
		Purchases.start("Amazon");
		RCatIAPHelper.refreshStore();
		// Polls until the coins consumables counted as unprocessed reach 5.
		Purchases.until(() -> RCatIAPHelper.getNotProcessedConsumables("coins") == 5);
	}
}
