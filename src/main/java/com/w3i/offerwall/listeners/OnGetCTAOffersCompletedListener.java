/*
 * Single-method callback for the CTA offers of one offer; check isSuccessful before reading
 * offers.
 */
package com.w3i.offerwall.listeners;

import com.w3i.offerwall.business.CTAOffer;

import java.util.List;

/**
 * Told on the main thread the CTA offers of an offer, or (false, null) when they could not be had.
 */
public interface OnGetCTAOffersCompletedListener {

    void onCompletion(boolean isSuccessful, List<CTAOffer> offers);
}
