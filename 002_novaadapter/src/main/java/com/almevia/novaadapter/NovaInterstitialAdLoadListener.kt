/*
 * Handles the load result of a Nova interstitial for one winning bid. On success it applies the
 * request's popup_cta_enabled param, fills the wrapper's adInfo with the Nova ids, attaches an
 * event listener, then reports the bid's price through the adapter. On failure the same message is
 * logged and passed to the auction listener.
 */
package com.almevia.novaadapter

import com.almevia.android.ads.AdError
import com.almevia.android.ads.AdFeatures
import com.almevia.android.ads.AdLoadListener
import com.almevia.android.ads.interstitial.InterstitialAd
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.util.Logger
import org.prebid.mobile.rendering.bidding.data.bid.Bid

/**
 * Receives the Nova interstitial loaded for one winning bid. The first ad is kept on the adapter, so
 * hide, report and destroy reach it, and is handed to the auction wrapped as an MSP interstitial.
 */
class NovaInterstitialAdLoadListener(
    private val adRequest: AdRequest,
    private val adapter: NovaAdapter,
    private val auctionBidListener: AuctionBidListener,
    private val bidderPlacementId: String,
    private val adUnitId: String,
    private val winner: Bid,
    private val adListener: AdListener,
) : AdLoadListener<InterstitialAd> {
    override fun onAdLoaded(ads: List<InterstitialAd>) {
        Logger.info("${adapter.tagPrefix} successfully loaded nova interstitial ads ...")
        // Only the first ad is used, and the list must not be empty, since indexing ads[0] throws
        // otherwise.
        val ad = ads[0]
        adapter.interstitialAd = ad

        (adRequest.customParams["popup_cta_enabled"] as? Boolean)?.let { enabled ->
            AdFeatures.setPopupCtaEnabled(ad, enabled)
        }
        // The popup step above runs only for a Boolean value, so an absent or non-Boolean param
        // leaves the ad's setting as it was.
        val mspAd = NovaAdapter.NovaInterstitialAd(adapter, ad).apply {
            adInfo["nova_ad_id"] = ad.adId
            adInfo["nova_ad_set_id"] = ad.adSetId
        }
        // The listener is attached before handleAdLoaded reports the ad. It carries the publisher
        // listener and the request that the events are forwarded with.
        ad.adListener = NovaInterstitialAdListener(adapter, adListener, adRequest)
        adapter.handleAdLoaded(mspAd, auctionBidListener, bidderPlacementId, adUnitId, winner.price)
    }

    override fun onAdLoadFailed(error: AdError) {
        Logger.info("${adapter.tagPrefix} Failed to load Nova interstitial Ad: ${error.message}")
        adapter.handleAdLoadError(
            auctionBidListener,
            bidderPlacementId,
            "Failed to load Nova interstitial Ad: ${error.message}"
        )
    }
}
