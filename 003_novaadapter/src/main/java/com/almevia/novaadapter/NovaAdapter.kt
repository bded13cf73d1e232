/*
 * Connects a mediation layer's bid responses to the NovaSdk ad network. initialize starts NovaSdk
 * on an IO coroutine and reports the result to the listener. loadAdCreative checks the Prebid
 * BidResponse, reads the network's own ad unit id from the winning bid's ext JSON, and hands off
 * to a banner, interstitial or native loader. Each loader builds an AdLoader for that unit and
 * sends the bid's impId and adm markup. On success it stores the SDK ad in a field, wraps it in
 * the mediation type with price, placement id and load time in adInfo, and routes callbacks
 * through handleAdLoaded, handleAdImpression and handleAdClicked. prepareViewForInteraction
 * depends on the stored nativeAd, so it needs a completed native load first.
 */
package com.almevia.novaadapter

import android.app.Activity
import android.content.Context

import com.almevia.android.ads.AdError
import com.almevia.android.ads.AdLoadListener
import com.almevia.android.ads.AdLoader
import com.almevia.android.ads.AdSize
import com.almevia.android.ads.NovaSdk
import com.almevia.android.ads.banner.BannerAd
import com.almevia.android.ads.banner.BannerAdListener
import com.almevia.android.ads.interstitial.InterstitialAd
import com.almevia.android.ads.interstitial.InterstitialAdListener
import com.almevia.android.ads.nativead.MediaView
import com.almevia.android.ads.nativead.NativeAd
import com.almevia.android.ads.nativead.NativeAdListener
import com.almevia.mes.android.MesTracker
import com.almevia.mes.android.MesTrackerExt
import com.almevia.mes.android.MesTrackerExt.trackAdImpression
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

class NovaAdapter : AdNetworkAdapter() {

    companion object {
        /**
         * Shared by all adapter instances and reassigned on every initialize call; impression
         * callbacks skip tracking while it is null.
         */
        var mesTracker: MesTracker? = null

        // Reads ext.nova.ad_unit_id from the bid JSON; null if it is absent or unparsable
        fun getOriginalNovaAdUnitId(winner: Bid): String? {
            return try {
                // A missing ext or nova object or ad_unit_id, or a JSONException, gives null.
                JSONObject(winner.jsonString).optJSONObject("ext")
                    ?.optJSONObject("nova")?.optString("ad_unit_id", null)
            } catch (e: JSONException) {
                null
            }
        }
    }
    /**
     * Each field holds the last loaded SDK ad of its kind, and a new load of that kind overwrites
     * it.
     */
    private var nativeAd: NativeAd? = null
    private var bannerAd: BannerAd? = null
    private var interstitialAd: InterstitialAd? = null

    override fun destroyAd() {
        // The native ad is destroyed before its reference is cleared, while the banner and
        // interstitial references are only released.
        nativeAd?.destroy()

        nativeAd = null
        bannerAd = null
        interstitialAd = null
    }

    override fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Any?
    ) {
        mesTracker = MesTrackerExt.getTracker()
        // Initialization runs on an IO coroutine, so the listener hears back later. Once the
        // NovaSdk completion lambda runs, it reports SUCCESS without checking any result.
        CoroutineScope(Dispatchers.IO).launch {
            NovaSdk.initialize(context as Context) {
                adapterInitListener.onComplete(
                    AdNetwork.Nova,
                    AdapterInitStatus.SUCCESS,
                    AdapterInitStatus.SUCCESS.message
                )
            }
        }
    }

    override fun loadAdCreative(
        bidResponse: Any,
        adListener: AdListener,
        context: Any,
        adRequest: AdRequest
    ) {
        // Both arguments arrive untyped, so anything other than a Prebid BidResponse and an
        // Android Context ends the load with an error before any SDK work.
        if (bidResponse !is BidResponse || context !is Context) {
            adListener.onError("Failed to load Nova Ad: bidResponse or context is missing")
            return
        }
        val winnerBid = bidResponse.winningBid
        if (winnerBid == null) {
            adListener.onError("Failed to load Nova Ad: No Winning bid returned")
            return
        }
        // For example, a bid whose JSON holds ext.nova.ad_unit_id = "abc" loads unit "abc", while
        // a bid with ext but no nova object fails here.
        val adUnitId = getOriginalNovaAdUnitId(winnerBid)
        if (adUnitId == null) {
            adListener.onError("Failed to load Nova Ad: failed to parse original ad unit id")
            return
        }
        // The requested format is checked before the bid type, so an interstitial request loads as
        // an interstitial even when prebid.type is "banner" or "native".
        if (adRequest.adFormat == AdFormat.INTERSTITIAL) {
            loadInterstitialAd(context, adUnitId, winnerBid, adRequest, adListener)
            return
        }
        // For other formats the bid's prebid type picks the loader. A type such as "video" falls
        // to the else branch and is reported as unsupported.
        when (val type = winnerBid.prebid.type) {
            "banner" -> loadBannerAd(context, adUnitId, winnerBid, adRequest, adListener)
            "native" -> loadNativeAd(context, adUnitId, winnerBid, adRequest, adListener)
            else -> adListener.onError("Failed to load Nova Ad: Unsupported Ad type: $type")
        }
    }

    private fun loadBannerAd(
        context: Context,
        adUnitId: String,
        winnerBid: Bid,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        val adLoader = AdLoader.Builder(context, adUnitId)
            .forBannerAd(object : AdLoadListener<BannerAd> {
                override fun onAdLoaded(ads: MutableList<out BannerAd>) {
                    Logger.info("successfully loaded nova banner ads ...")
                    // Only the first ad in the returned list is used.
                    val ad = ads[0]
                    bannerAd = ad
                    // adInfo stores the winning price, the network unit id and the load time in
                    // epoch milliseconds.
                    val mspAd = BannerAdView(ad.adView, this@NovaAdapter).also {
                        it.adInfo["price"] = winnerBid.price
                        it.adInfo["bidder_placement_id"] = adUnitId
                        it.adInfo["ad_loaded_at"] = System.currentTimeMillis()
                    }
                    // The listener is attached before handleAdLoaded so later impressions and
                    // clicks reach adListener. An impression goes to MesTracker first, then to
                    // handleAdImpression.
                    ad.setAdListener(object : BannerAdListener {
                        override fun onAdImpressed() {
                            mesTracker?.trackAdImpression(
                                adRequest,
                                winnerBid,
                                mspAd
                            )
                            handleAdImpression(adListener, adRequest)
                        }

                        override fun onAdClicked() {
                            handleAdClicked(adListener, adRequest)
                        }
                    })
                    handleAdLoaded(mspAd, adListener, adRequest)
                }

                override fun onAdLoadFailed(error: AdError) {
                    Logger.info("failed to load nova banner ads ..." + error.message)
                    adListener.onError("Failed to load Nova Ad: ${error.message}")
                }
            }).build()
        // The request is keyed by the bid's impId and carries its adm markup. The size comes from
        // the mediation request and is null when that request has none.
        adLoader?.loadAd(
            com.almevia.android.ads.AdRequest.Builder(winnerBid.impId)
                .setAdSize(adRequest.adSize?.let { AdSize(it.width, it.height) })
                .setAdString(winnerBid.adm)
                .build()
        )
    }

    private fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        winnerBid: Bid,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        val adLoader = AdLoader.Builder(context, adUnitId)
            .forInterstitialAd(object : AdLoadListener<InterstitialAd> {

                // The interface override below stores the ad and then delegates to this private
                // overload. Here impressions go only to handleAdImpression, not to MesTracker, and
                // clicks and dismissals are ignored.
                private fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitialAd.setAdListener(object : InterstitialAdListener {
                        override fun onAdImpressed() {
                            handleAdImpression(adListener, adRequest)
                        }

                        override fun onAdClicked() {}

                        override fun onAdDismissed() {}
                    })
                    // NovaInterstitialAd keeps the SDK interstitial so that a later show call can
                    // forward to it.
                    val mspAd = NovaInterstitialAd(this@NovaAdapter, interstitialAd)
                    mspAd.adInfo["price"] = winnerBid.price
                    mspAd.adInfo["bidder_placement_id"] = adUnitId
                    mspAd.adInfo["ad_loaded_at"] = System.currentTimeMillis()
                    handleAdLoaded(mspAd, adListener, adRequest)
                }

                override fun onAdLoaded(ads: MutableList<out InterstitialAd>) {
                    Logger.info("successfully loaded nova interstitial ads ...")
                    val ad = ads[0]
                    interstitialAd = ad
                    onAdLoaded(ad)
                }

                override fun onAdLoadFailed(error: AdError) {
                    adListener.onError("Failed to load Nova native Ad: ${error.message}")
                }
            }).build()

        // Like the banner request, this one passes the mediation ad size along with impId and adm.
        adLoader?.loadAd(
            com.almevia.android.ads.AdRequest.Builder(winnerBid.impId)
                .setAdSize(adRequest.adSize?.let { AdSize(it.width, it.height) })
                .setAdString(winnerBid.adm)
                .build()
        )
    }

    private fun loadNativeAd(
        context: Context,
        adUnitId: String,
        winnerBid: Bid,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        val adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd(object : AdLoadListener<NativeAd> {
                override fun onAdLoaded(ads: MutableList<out NativeAd>) {
                    Logger.info("successfully loaded nova native ads ...")
                    val ad = ads[0]
                    nativeAd = ad
                    // Missing text assets become empty strings, so the builder never gets null.
                    // The new MediaView is later handed to the SDK view in
                    // prepareViewForInteraction.
                    val mspAd = NovaNativeAd.Builder(this@NovaAdapter)
                        .title(ad.headline ?: "")
                        .body(ad.body ?: "")
                        .advertiser(ad.advertiser ?: "")
                        .callToAction(ad.callToAction ?: "")
                        .mediaView(MediaView(context))
                        .mediaController(
                            NovaMediaController().also { mc ->
                                ad.setMediaListener(mc)
                            }
                        )
                        .build()

                    mspAd.adInfo["price"] = winnerBid.price
                    mspAd.adInfo["bidder_placement_id"] = adUnitId
                    mspAd.adInfo["ad_loaded_at"] = System.currentTimeMillis()
                    // isVideo is true only when the SDK reports the VIDEO creative type.
                    mspAd.adInfo["isVideo"] =
                        (ad.creativeType == NativeAd.CreativeType.VIDEO)

                    ad.setAdListener(object : NativeAdListener {
                        override fun onAdImpressed() {
                            mesTracker?.trackAdImpression(adRequest, winnerBid, mspAd)
                            handleAdImpression(adListener, adRequest)
                        }

                        override fun onAdClicked() {
                            handleAdClicked(adListener, adRequest)
                        }
                    })

                    handleAdLoaded(mspAd, adListener, adRequest)
                }

                override fun onAdLoadFailed(error: AdError) {
                    Logger.info("failed to load nova native ads ..." + error.message)
                    adListener.onError("Failed to load Nova native Ad: ${error.message}")
                }
            }).build()
        // Unlike the banner and interstitial loaders, the native request sets no ad size.
        adLoader?.loadAd(
            com.almevia.android.ads.AdRequest.Builder(winnerBid.impId).setAdString(winnerBid.adm)
                .build()
        )
    }

    /**
     * A mediation interstitial whose show forwards to the stored SDK interstitial on the given
     * Activity.
     */
    class NovaInterstitialAd(novaAdapter: NovaAdapter, private val interstitialAd: InterstitialAd) :
        com.almevia.msp.api.InterstitialAd(novaAdapter) {
        override fun show(activity: Activity) {
            interstitialAd.show(activity)
        }
    }

    override fun prepareViewForInteraction(
        nativeAd: com.almevia.msp.api.NativeAd,
        nativeAdView: Any
    ) {
        // Views other than the mediation NativeAdView are ignored, and nothing is bound.
        if (nativeAdView !is NativeAdView) return
        val context = nativeAdView.context
        val novaNativeAdView = com.almevia.android.ads.nativead.NativeAdView(context).apply {
            advertiserView = nativeAdView.advertiserView
            headlineView = nativeAdView.adTitleView
            bodyView = nativeAdView.adBodyView
            // The media view is used only when the mediation ad holds an SDK MediaView, as the
            // native loader creates; otherwise mediaView is set to null.
            mediaView = nativeAd.mediaView as? MediaView
            callToActionView = nativeAdView.adCallToActionView
        }
        // Wrap the publisher's views in the Nova native ad view
        Utils.moveChildren(nativeAdView, novaNativeAdView)
        // The SDK view, now holding the moved children, is added back into the publisher's view.
        nativeAdView.addView(novaNativeAdView)
        // The adapter's stored nativeAd is bound, not the method's nativeAd parameter, and only
        // after the asset views are assigned. If no native ad has loaded, the view stays unbound.
        this.nativeAd?.let { novaNativeAdView.nativeAd = it }
    }
}
