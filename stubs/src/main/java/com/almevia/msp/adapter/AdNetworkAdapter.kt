/*
 * Stand-in for the mediation SDK's (MSP) adapter base class. The host creates an adapter,
 * initializes it and asks it for ads; the handle* calls carry the adapter's results back to it.
 * It holds both the current API and the older one (initialize with an untyped context,
 * loadAdCreative with an AdListener) as overloads.
 */
package com.almevia.msp.adapter

import android.content.Context
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.NativeAd
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

abstract class AdNetworkAdapter {
    class Metadata(val version: String)

    open val metadata: Metadata? = null
    open val adNetworkName: String? = null
    open val adNetwork: AdNetwork? = null

    open fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
    }

    open fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Any?
    ) {
    }

    open fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
    }

    open fun loadAdCreative(bidResponse: Any, adListener: AdListener, context: Any, adRequest: AdRequest) {
    }

    open fun destroyAd() {
    }

    open fun isAdInvalid(): Boolean = false

    open fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any) {
    }

    open fun sendHideAdEvent(reason: String, areaScreenshot: ByteArray?, fullScreenshot: ByteArray?) {
    }

    open fun sendReportAdEvent(
        reason: String,
        description: String?,
        areaScreenshot: ByteArray?,
        fullScreenshot: ByteArray?
    ) {
    }

    fun handleAdLoaded(
        ad: Any,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String,
        adUnitId: String,
        price: Double
    ) {
        auctionBidListener.onBidLoaded(bidderPlacementId, ad, price)
    }

    fun handleAdLoaded(ad: Any, adListener: AdListener, adRequest: AdRequest) {
        adListener.onAdLoaded(ad)
    }

    fun handleAdLoadError(auctionBidListener: AuctionBidListener, bidderPlacementId: String, message: String) {
        auctionBidListener.onBidFailed(bidderPlacementId, message)
    }

    fun handleAdImpression(adListener: AdListener, adRequest: AdRequest) {
        adListener.onAdImpression()
    }

    fun handleAdClicked(adListener: AdListener, adRequest: AdRequest) {
        adListener.onAdClicked()
    }

    fun handleAdDismissed(adListener: AdListener, adRequest: AdRequest) {
        adListener.onAdDismissed()
    }
}
