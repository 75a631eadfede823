/*
 * Checks RCatSecurity.verifyPurchase against a nonce from generateNonce. It must give null for a
 * signature that does not verify, an unknown nonce, truncated JSON or an order missing fields. An
 * unsigned payload with a known nonce gives an empty list, dropping the paid order, and uses that
 * nonce up.
 */
package com.renvelio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchase data from the store is taken only when it is well formed, answers a nonce of ours and is signed. */
@RunWith(RobolectricTestRunner.class)
public class RCatSecurityTest {

	private static String data(long nonce, String orders) {
		// orders is inserted raw, so an empty string yields an empty orders array.
		return "{\"nonce\":" + nonce + ",\"orders\":[" + orders + "]}";
	}

	/**
	 * A complete order in purchase state 0, used both with a signature and without one.
	 */
	private static final String PAID = "{\"productId\":\"unlock\",\"packageName\":\"p\",\"purchaseTime\":1,\"purchaseState\":0}";

	@Test
	public void purchaseDataIsRejectedUnlessSignedAndForAKnownNonce() {
		long nonce = RCatSecurity.generateNonce();
		// A Base64 signature that does not verify rejects the whole payload.
		assertNull(RCatSecurity.verifyPurchase(data(nonce, PAID), "c2lnbmVkIGJ5IG5vIGtleQ=="));
		// nonce + 1 was never handed out, so it counts as unknown.
		assertNull(RCatSecurity.verifyPurchase(data(nonce + 1, ""), ""));
		assertNull(RCatSecurity.verifyPurchase("{\"nonce\":", ""));
		// An order with only productId lacks the other fields and fails the whole payload.
		assertNull(RCatSecurity.verifyPurchase(data(nonce, "{\"productId\":\"unlock\"}"), ""));
		// Unsigned, a paid order is dropped; the nonce is then used up.
		assertEquals(0, RCatSecurity.verifyPurchase(data(nonce, PAID), "").size());
		// The nonce was used up by the previous call, so the same data is now refused.
		assertNull(RCatSecurity.verifyPurchase(data(nonce, ""), ""));
	}
}
