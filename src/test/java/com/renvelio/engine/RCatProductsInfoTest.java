/*
 * Loads a catalog twice, first from a plist and then from JSON, the second load each time with
 * fewer products, and checks that getProductsInfo reports only the latest catalog as a flat array
 * of six values per product: id, title, price, description, name and count.
 */
package com.renvelio.engine;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A catalog loaded again replaces the one before, also when it has fewer products. */
@RunWith(RobolectricTestRunner.class)
public class RCatProductsInfoTest {

	@Test
	public void aSmallerCatalogReplacesTheOneBefore() throws Exception {
		RCatProductsInfo.initCatalogFromPlist(Purchases.PLIST.getBytes("UTF-8"));
		// The non-greedy pattern removes the Consumables key with its dict up to the first double
		// close, leaving only unlock.
		RCatProductsInfo.initCatalogFromPlist(Purchases.PLIST.replaceAll("<key>Consumables.*?</dict></dict>", "").getBytes("UTF-8"));
		// unlock has no Name or Count, so its id stands as the name and its count is 1.
		assertArrayEquals(new Object[] { "unlock", "Unlock", "1.99", "All runs", "unlock", "1" }, (Object[]) RCatIAPHelper.getProductsInfo());

		RCatProductsInfo.initCatalogFromJson(("{\"Consumables\":{\"coins5\":{\"Title\":\"Five\",\"Name\":\"coins\",\"Count\":5}},"
				+ "\"Non-Consumables\":{\"unlock\":{}}}").getBytes("UTF-8"));
		// Price and Description are missing here and come back as empty strings.
		RCatProductsInfo.initCatalogFromJson("{\"Consumables\":{\"coins5\":{\"Title\":\"Five\",\"Name\":\"coins\",\"Count\":5}}}".getBytes("UTF-8"));
		assertArrayEquals(new Object[] { "coins5", "Five", "", "", "coins", "5" }, (Object[]) RCatIAPHelper.getProductsInfo());
	}
}
