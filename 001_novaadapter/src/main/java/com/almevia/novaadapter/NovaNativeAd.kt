/*
 * Native ad that hands view preparation to the NovaAdapter it was built with; the nested Builder
 * passes that adapter to the base NativeAd.
 */
package com.almevia.novaadapter

import com.almevia.msp.api.NativeAd

class NovaNativeAd(
    novaAdapter: NovaAdapter,
    nativeAdBuilder: NativeAd.Builder,
) : NativeAd(
    novaAdapter,
    nativeAdBuilder
) {

    override fun prepareViewForInteraction(nativeAdView: Any) {
        // Passes this ad so the adapter can bind the view to it.
        adNetworkAdapter.prepareViewForInteraction(this, nativeAdView)
    }

    class Builder(private val adNetworkAdapter: NovaAdapter) :
        NativeAd.Builder(adNetworkAdapter) {
        override fun build(): NativeAd = NovaNativeAd(adNetworkAdapter, this)
    }
}
