package com.almevia.novaadapter

import com.almevia.android.ads.rewarded.RewardedAdListener
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest

/**
 * Forwards rewarded impression, click and dismiss callbacks to the adapter, with the listener and
 * request it was built for.
 */
class NovaRewardedAdListener(
    private val adapter: NovaAdapter,
    private val adListener: AdListener,
    private val adRequest: AdRequest,
) : RewardedAdListener {
    /**
     * Only impression, click and dismiss are forwarded. No other rewarded callback reaches the
     * host.
     */
    override fun onAdImpressed() {
        adapter.handleAdImpression(adListener, adRequest)
    }

    override fun onAdClicked() {
        adapter.handleAdClicked(adListener, adRequest)
    }

    override fun onAdDismissed() {
        adapter.handleAdDismissed(adListener, adRequest)
    }
}
