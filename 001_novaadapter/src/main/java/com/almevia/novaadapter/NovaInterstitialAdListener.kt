/*
 * Relays interstitial impression, click and dismissal events to the adapter, along with the
 * listener and request fixed at construction.
 */
package com.almevia.novaadapter

import com.almevia.android.ads.interstitial.InterstitialAdListener
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest

class NovaInterstitialAdListener(
    private val adapter: NovaAdapter,
    private val adListener: AdListener,
    private val adRequest: AdRequest,
) : InterstitialAdListener {
    override fun onAdImpressed() {
        adapter.handleAdImpression(adListener, adRequest)
    }

    override fun onAdClicked() {
        adapter.handleAdClicked(adListener, adRequest)
    }

    /**
     * Dismissal is forwarded here but not by the banner or native relays.
     */
    override fun onAdDismissed() {
        adapter.handleAdDismissed(adListener, adRequest)
    }
}
