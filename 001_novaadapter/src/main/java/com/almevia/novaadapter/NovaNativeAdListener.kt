/*
 * Relays native ad impression and click events to the adapter, along with the listener and request
 * fixed at construction.
 */
package com.almevia.novaadapter

import com.almevia.android.ads.nativead.NativeAdListener
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest

class NovaNativeAdListener(
    private val adapter: NovaAdapter,
    private val adListener: AdListener,
    private val adRequest: AdRequest,
) : NativeAdListener {
    override fun onAdImpressed() {
        adapter.handleAdImpression(adListener, adRequest)
    }

    /**
     * Clicks go to the same adapter handler that banner and interstitial clicks use.
     */
    override fun onAdClicked() {
        adapter.handleAdClicked(adListener, adRequest)
    }

}
