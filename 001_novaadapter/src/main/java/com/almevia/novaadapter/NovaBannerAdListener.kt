/*
 * Relays banner impression and click events to the adapter, along with the listener and request
 * supplied at construction.
 */
package com.almevia.novaadapter

import com.almevia.android.ads.banner.BannerAdListener
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest

/**
 * Every callback reports the same listener and request pair, which cannot change after
 * construction.
 */
class NovaBannerAdListener(
    private val adapter: NovaAdapter,
    private val adListener: AdListener,
    private val adRequest: AdRequest,
) : BannerAdListener {
    override fun onAdImpressed() {
        adapter.handleAdImpression(adListener, adRequest)
    }
    override fun onAdClicked() {
        adapter.handleAdClicked(adListener, adRequest)
    }
}
