/*
 * Turns a winning auction bid into a loaded Nova SDK ad and wraps it in the mediation layer's ad
 * types. initialize sets up log forwarding and then starts SDK setup on a background coroutine.
 * loadAdCreative reads the Nova ad unit id from the bid's JSON and picks a per-format loader by ad
 * format. Each loader builds an AdLoader and a request carrying the bid's impression id and
 * markup. On success it stores the ad in one of four nullable fields, wraps it with adInfo
 * metadata, attaches a Nova listener and reports through handleAdLoaded. Those fields are the
 * shared state read later by isAdInvalid, destroyAd, prepareViewForInteraction and the hide and
 * report events, so those calls only act on ads that have already loaded.
 */
package com.almevia.novaadapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.almevia.android.ads.AdError
import com.almevia.android.ads.AdFeatures
import com.almevia.android.ads.AdLoadListener
import com.almevia.android.ads.AdLoader
import com.almevia.android.ads.NovaSdk
import com.almevia.android.ads.banner.BannerAd
import com.almevia.android.ads.internal.BaseAdImpl
import com.almevia.android.ads.internal.NativeAdImpl
import com.almevia.android.ads.interstitial.InterstitialAd
import com.almevia.android.ads.nativead.MediaView
import com.almevia.android.ads.nativead.NativeAd
import com.almevia.android.ads.rewarded.RewardedAd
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
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import com.almevia.android.ads.AdRequest as NovaAdRequest
import com.almevia.android.ads.AdSize as NovaAdSize
import com.almevia.msp.api.InterstitialAd as MSPInterstitialAd

/**
 * Nova ad network adapter
 */
class NovaAdapter : AdNetworkAdapter() {

    /**
     * Prepended to every log line this adapter writes, including SDK messages forwarded in
     * initialize, so adapter output can be told apart in the shared logger.
     */
    internal val tagPrefix: String = "[Adapter: Nova]"

    /**
     * Each field holds the most recent ad of one format and is set in that format's onAdLoaded
     * callback. Loading one format does not clear the others, so several can be held at once until
     * destroyAd runs.
     */
    private var nativeAd: NativeAd? = null
    private var bannerAd: BannerAd? = null
    /**
     * Internal rather than private, and no code in this class assigns it, so it can only be set
     * from elsewhere in the module.
     */
    internal var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null

    /**
     * Returns the Metadata of the Sdk/Adapter
     */
    override val metadata: Metadata = Metadata(NovaSdk.getVersion())

    override val adNetworkName: String = "nova"

    override val adNetwork: AdNetwork = AdNetwork.Nova

    /**
     * Clears all four references so that isAdInvalid and the hide and report forwarding stop
     * seeing old ads. The native, interstitial and rewarded ads also get destroy() calls first.
     */
    override fun destroyAd() {
        nativeAd?.destroy()
        nativeAd = null
        bannerAd = null
        interstitialAd?.destroy()
        interstitialAd = null
        rewardedAd?.destroy()
        rewardedAd = null
    }

    /**
     * Returns true as soon as any held ad reports isAvailable false, and null fields are skipped.
     * For example, an available banner plus an unavailable interstitial gives true. With no ads
     * held, the result is false.
     */
    override fun isAdInvalid(): Boolean {
        nativeAd?.let {
            if (!it.isAvailable) return true
        }
        bannerAd?.let {
            if (!it.isAvailable) return true
        }
        interstitialAd?.let {
            if (!it.isAvailable) return true
        }
        rewardedAd?.let {
            if (!it.isAvailable) return true
        }
        return false
    }

    override fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
        super.initialize(initParams, adapterInitListener, context)
        // Set before initialization starts, because the SDK initialize call is launched only
        // further down.
        NovaSdk.setMspSdkVersion("4.0.0")
        // Forward Nova SDK logs to the MSP logger
        NovaSdk.setLogDelegate(object : NovaSdk.LogDelegate {
            // Each SDK log level maps to the logger method of the same level. A null msg is
            // interpolated as the text "null" rather than dropped.
            override fun verbose(msg: String?) {
                Logger.verbose("$tagPrefix $msg")
            }

            override fun debug(msg: String?) {
                Logger.debug("$tagPrefix $msg")
            }

            override fun info(msg: String?) {
                Logger.info("$tagPrefix $msg")
            }

            override fun warning(msg: String?) {
                Logger.warning("$tagPrefix $msg")
            }

            override fun error(msg: String?) {
                Logger.error("$tagPrefix $msg")
            }
        })
        // Runs on the IO dispatcher, so initialize returns before the SDK is ready. Completion is
        // reported later, only through adapterInitListener.
        CoroutineScope(Dispatchers.IO).launch {
            novaInitialize(context, initParams, adapterInitListener)
        }
    }

    /**
     * Initializes the Nova SDK against the configured server host; its completion callback always
     * reports SUCCESS.
     */
    private fun novaInitialize(
        context: Context,
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener
    ) {
        // The server host comes from initParams.novaServerApiHost. The listener is called from the
        // SDK's completion callback, not on return from this call.
        NovaSdk.initialize(context, initParams.novaServerApiHost) {
            adapterInitListener.onComplete(
                AdNetwork.Nova,
                AdapterInitStatus.SUCCESS,
                AdapterInitStatus.SUCCESS.message
            )
        }
    }

    override fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
        super.loadAdCreative(
            bidResponse,
            auctionBidListener,
            context,
            adRequest,
            adListener,
            bidderPlacementId,
            bidderInfo
        )

        // The safe call makes a null bidResponse and a response without a winning bid take the
        // same error path.
        val winner = bidResponse?.getWinningBid()
        if (winner == null) {
            handleAdLoadError(
                auctionBidListener,
                bidderPlacementId,
                "Failed to load Nova Ad: No Winning bid returned"
            )
            return
        }

        // The Nova unit id used to load the creative comes from the bid JSON, not from
        // bidderPlacementId. bidderPlacementId is only passed through to the result callbacks.
        val adUnitId = getOriginalNovaAdUnitId(winner)
        if (adUnitId == null) {
            handleAdLoadError(
                auctionBidListener,
                bidderPlacementId,
                "Failed to load Nova Ad: failed to parse original ad unit id"
            )
            return
        }

        // Each branch ends in either handleAdLoaded or handleAdLoadError, reached from the loader
        // callbacks or directly here.
        when (adRequest.adFormat) {
            AdFormat.BANNER -> loadBannerAd(
                context,
                adUnitId,
                winner,
                adRequest,
                adListener,
                auctionBidListener,
                bidderPlacementId
            )

            AdFormat.NATIVE -> loadNativeAd(
                context,
                adUnitId,
                winner,
                adRequest,
                adListener,
                auctionBidListener,
                bidderPlacementId,
            )

            AdFormat.INTERSTITIAL -> loadInterstitialAd(
                context,
                adUnitId,
                winner,
                adRequest,
                adListener,
                auctionBidListener,
                bidderPlacementId
            )

            AdFormat.REWARDED -> loadRewardedAd(
                context,
                adUnitId,
                winner,
                adRequest,
                adListener,
                auctionBidListener,
                bidderPlacementId
            )

            // For multi-format requests the format is chosen by the bid's prebid type string. Only
            // "banner" and "native" are loaded, so a type of "video" reports "Unsupported Ad type:
            // video".
            AdFormat.MULTI_FORMAT -> {
                when (val type = winner.prebid.type) {
                    "banner" -> loadBannerAd(
                        context, adUnitId, winner, adRequest, adListener, auctionBidListener,
                        bidderPlacementId
                    )

                    "native" -> {
                        loadNativeAd(
                            context,
                            adUnitId,
                            winner,
                            adRequest,
                            adListener,
                            auctionBidListener,
                            bidderPlacementId
                        )
                    }

                    else -> {
                        handleAdLoadError(
                            auctionBidListener,
                            bidderPlacementId,
                            "Failed to load Nova Ad: Unsupported Ad type: $type"
                        )
                    }
                }
            }

            else -> {
                // Any other format, including unknown ones, is reported as a load error that names
                // the format.
                handleAdLoadError(
                    auctionBidListener, bidderPlacementId,
                    "Failed to load Nova Ad: Unsupported Ad Format: ${adRequest.adFormat}"
                )
            }
        }
    }

    /**
     * Loads a banner from the bid markup. On success it stores the ad in bannerAd and reports a
     * BannerAdView that wraps the SDK's adView.
     */
    private fun loadBannerAd(
        context: Context,
        adUnitId: String,
        winner: Bid,
        adRequest: AdRequest,
        adListener: AdListener,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String,
    ) {
        val loaderListener = object : AdLoadListener<BannerAd> {
            override fun onAdLoaded(ads: List<BannerAd>) {
                Logger.info("$tagPrefix successfully loaded nova banner ads ...")
                // Only the first ad in the delivered list is used.
                val ad = ads[0]
                bannerAd = ad
                val bannerAdView = BannerAdView(ad.adView, this@NovaAdapter).apply {
                    adInfo["nova_ad_id"] = ad.adId
                    // The three optional keys below come from the creative's first HTML page, and
                    // only when the ad is a BaseAdImpl. Empty strings are skipped, so those keys
                    // are absent rather than blank.
                    adInfo["nova_ad_set_id"] = ad.adSetId
                    (ad as? BaseAdImpl)?.adSession?.ad?.creative?.htmlPages?.firstOrNull()?.let { page ->
                        page.templateId.takeIf { it.isNotEmpty() }?.let { adInfo["template_id"] = it }
                        page.mediaType.takeIf { it.isNotEmpty() }?.let { adInfo["media_type"] = it }
                        page.mediaAspect.takeIf { it.isNotEmpty() }?.let { adInfo["media_aspect"] = it }
                    }
                }
                // The Nova listener is attached before the load is reported, so it is already in
                // place when the MSP side receives the ad.
                ad.adListener = NovaBannerAdListener(this@NovaAdapter, adListener, adRequest)
                // The price reported to the auction is the winning bid's price, paired with the
                // Nova unit id taken from the bid JSON.
                handleAdLoaded(
                    bannerAdView, auctionBidListener, bidderPlacementId, adUnitId,
                    winner.price
                )
            }

            override fun onAdLoadFailed(error: AdError) {
                Logger.info("$tagPrefix failed to load nova banner ads ..." + error.message)
                handleAdLoadError(
                    auctionBidListener, bidderPlacementId,
                    "Failed to load Nova Ad: " + error.message
                )
            }
        }
        // If the builder returns null, the method returns without starting a load and neither
        // loader callback runs.
        val adLoader = AdLoader.Builder(context, adUnitId).forBannerAd(loaderListener).build()
            ?: return
        // The request is keyed by the bid's impression id and carries its markup as the ad string.
        // The size is taken from the MSP request when present; otherwise setAdSize gets null.
        val novaAdRequest = NovaAdRequest.Builder(winner.impId)
            .setAdSize(adRequest.adSize?.let { NovaAdSize(it.width, it.height) })
            .setAdString(winner.adm)
            .build()
        adLoader.loadAd(novaAdRequest)
    }

    private fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        winner: Bid,
        adRequest: AdRequest,
        adListener: AdListener,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String,
    ) {
        // Unlike the other formats, load handling lives in NovaInterstitialAdLoadListener, which
        // is given the adapter and everything needed to report the result.
        val loaderListener = NovaInterstitialAdLoadListener(
            adRequest,
            adapter = this,
            auctionBidListener,
            bidderPlacementId,
            adUnitId,
            winner,
            adListener
        )
        val adLoader = AdLoader.Builder(context, adUnitId).forInterstitialAd(loaderListener).build()
            ?: return
        // Same request shape as the banner: impression id, optional size and the bid markup.
        val novaAdRequest =
            NovaAdRequest.Builder(winner.impId).setAdSize(adRequest.adSize?.let {
                NovaAdSize(
                    it.width, it.height
                )
            }).setAdString(winner.adm).build()
        adLoader.loadAd(novaAdRequest)
    }

    private fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        winner: Bid,
        adRequest: AdRequest,
        adListener: AdListener,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String,
    ) {
        // On success this stores the ad in rewardedAd and reports it wrapped in NovaRewardedAd,
        // with the same adInfo keys as the banner.
        val loaderListener = object : AdLoadListener<RewardedAd> {
            override fun onAdLoaded(ads: List<RewardedAd>) {
                Logger.info("$tagPrefix successfully loaded nova rewarded ads ...")
                val ad = ads[0]
                rewardedAd = ad

                val mspRewardedAd = NovaRewardedAd(this@NovaAdapter, ad).apply {
                    adInfo["nova_ad_id"] = ad.adId
                    adInfo["nova_ad_set_id"] = ad.adSetId
                    (ad as? BaseAdImpl)?.adSession?.ad?.creative?.htmlPages?.firstOrNull()?.let { page ->
                        page.templateId.takeIf { it.isNotEmpty() }?.let { adInfo["template_id"] = it }
                        page.mediaType.takeIf { it.isNotEmpty() }?.let { adInfo["media_type"] = it }
                        page.mediaAspect.takeIf { it.isNotEmpty() }?.let { adInfo["media_aspect"] = it }
                    }
                }

                ad.adListener = NovaRewardedAdListener(this@NovaAdapter, adListener, adRequest)
                handleAdLoaded(
                    mspRewardedAd,
                    auctionBidListener,
                    bidderPlacementId,
                    adUnitId,
                    winner.price
                )
            }

            override fun onAdLoadFailed(error: AdError) {
                Logger.info("$tagPrefix Failed to load nova rewarded ad: ${error.message}")
                handleAdLoadError(
                    auctionBidListener,
                    bidderPlacementId,
                    "Failed to load nova rewarded ad: ${error.message}"
                )
            }
        }
        val adLoader = AdLoader.Builder(context, adUnitId).forRewardedAd(loaderListener).build()
            ?: return
        // No size is set for rewarded requests; only the impression id and markup are sent.
        val novaAdRequest = NovaAdRequest.Builder(winner.impId).setAdString(winner.adm).build()
        adLoader.loadAd(novaAdRequest)
    }

    private fun loadNativeAd(
        context: Context,
        adUnitId: String,
        winner: Bid,
        adRequest: AdRequest,
        adListener: AdListener,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String,
    ) {
        val loaderListener = object : AdLoadListener<NativeAd> {
            override fun onAdLoaded(ads: List<NativeAd>) {
                Logger.info("$tagPrefix successfully loaded nova native ads ...")
                val ad = ads[0]
                // Stored so that prepareViewForInteraction can later register this ad with the
                // Nova view. The feature flags that follow apply only when the custom param holds
                // a Boolean; a missing key or any other type leaves the SDK default.
                nativeAd = ad

                (adRequest.customParams["video_play_inline_enabled"] as? Boolean)?.let { enabled ->
                    AdFeatures.setVideoInlinePlaybackEnabled(ad, enabled)
                }
                (adRequest.customParams["popup_cta_enabled"] as? Boolean)?.let { enabled ->
                    AdFeatures.setPopupCtaEnabled(ad, enabled)
                }

                // Null text assets become empty strings, while the icon URI can stay null.
                val nativeAdBuilder = NovaNativeAd.Builder(this@NovaAdapter)
                    .title(ad.headline ?: "")
                    .body(ad.body ?: "")
                    .advertiser(ad.advertiser ?: "")
                    .iconUrl(ad.icon?.uri)
                    .callToAction(ad.callToAction ?: "")

                // A new MediaView is created for each load. use_controller must be a Boolean and
                // image_scale_type an ImageView.ScaleType instance to take effect.
                val novaMediaView = MediaView(context)
                (adRequest.customParams["use_controller"] as? Boolean)?.let { useController ->
                    novaMediaView.useController = useController
                }
                (adRequest.customParams["image_scale_type"] as? ImageView.ScaleType)?.let { imageScaleType ->
                    novaMediaView.imageScaleType = imageScaleType
                }
                // The same controller is registered as the Nova ad's media listener and passed to
                // the MSP native ad, which links the two.
                val novaMediaController = NovaMediaController()
                ad.mediaListener = novaMediaController

                val mspAd = nativeAdBuilder.mediaView(novaMediaView)
                    .mediaController(novaMediaController).build().apply {
                        // Set to true only when the creative type is VIDEO.
                        adInfo["isVideo"] = ad.creativeType == NativeAd.CreativeType.VIDEO
                        adInfo["nova_ad_id"] = ad.adId
                        adInfo["nova_ad_set_id"] = ad.adSetId
                        (ad as? BaseAdImpl)?.adSession?.ad?.creative?.htmlPages?.firstOrNull()?.let { page ->
                            page.templateId.takeIf { it.isNotEmpty() }?.let { adInfo["template_id"] = it }
                            page.mediaType.takeIf { it.isNotEmpty() }?.let { adInfo["media_type"] = it }
                            page.mediaAspect.takeIf { it.isNotEmpty() }?.let { adInfo["media_aspect"] = it }
                        }
                        (ad as? NativeAdImpl)?.let { nativeAdImpl ->
                            adInfo["nova_creative_type"] = nativeAdImpl.creative.type
                            // The NativeAdImpl-only keys above and below are added only when the
                            // ad is that implementation. ad_share_text is added only when
                            // "sharable" is the Boolean true; a string "true" does not count.
                            adInfo["nova_layout"] = nativeAdImpl.creative.mediaLayoutType
                            if (adRequest.customParams["sharable"] as? Boolean == true) {
                                adInfo["ad_share_text"] = nativeAdImpl.creative.clickThroughUrl
                            }
                        }
                    }
                // The listener is attached before handleAdLoaded, as in the banner path.
                ad.adListener = NovaNativeAdListener(this@NovaAdapter, adListener, adRequest)
                handleAdLoaded(
                    mspAd,
                    auctionBidListener,
                    bidderPlacementId,
                    adUnitId,
                    winner.price
                )
            }

            override fun onAdLoadFailed(error: AdError) {
                Logger.info("$tagPrefix failed to load nova native ads ..." + error.message)
                handleAdLoadError(
                    auctionBidListener, bidderPlacementId,
                    "Failed to load Nova native Ad: " + error.message
                )
            }
        }
        // A null loader ends the method silently here too, as in the other loaders.
        val adLoader = AdLoader.Builder(context, adUnitId).forNativeAd(loaderListener).build()
            ?: return
        val novaAdRequest = NovaAdRequest.Builder(winner.impId).setAdString(winner.adm).build()
        adLoader.loadAd(novaAdRequest)
    }

    /**
     * Ignores any view that is not an MSP NativeAdView. Otherwise it builds a Nova NativeAdView,
     * maps each publisher asset view onto it, nests it inside nativeAdView and registers the
     * stored native ad.
     */
    override fun prepareViewForInteraction(nativeAd: com.almevia.msp.api.NativeAd, nativeAdView: Any) {
        if (nativeAdView !is NativeAdView) return
        val context = nativeAdView.context
        val novaNativeAdView =
            com.almevia.android.ads.nativead.NativeAdView(context)
        novaNativeAdView.setAdvertiserView(nativeAdView.advertiserView as View)
        novaNativeAdView.setHeadlineView(nativeAdView.adTitleView as View)
        novaNativeAdView.setBodyView(nativeAdView.adBodyView as View)
        // A safe cast is used here, so a media view that is not a Nova MediaView is passed as
        // null.
        novaNativeAdView.setMediaView(nativeAd.mediaView as? MediaView)
        novaNativeAdView.setCallToActionView(nativeAdView.adCallToActionView as View)
        novaNativeAdView.setIconView(nativeAdView.adIconView as View)
        // The Nova view is added to nativeAdView only after the children are moved, so it is not
        // among the children being moved.
        Utils.moveChildren(nativeAdView, novaNativeAdView)
        nativeAdView.addView(novaNativeAdView)
        //registering Nova NativeAdView after moving children!
        this@NovaAdapter.nativeAd?.let { novaNativeAdView.setNativeAd(it) }
    }

    /**
     * Passes the hide reason to every ad currently held. The banner, interstitial and rewarded ads
     * need a BaseAdImpl cast to reach onAdHidden, while the native ad exposes it directly.
     */
    override fun sendHideAdEvent(reason: String, areaScreenshot: ByteArray?, fullScreenshot: ByteArray?) {
        super.sendHideAdEvent(reason, areaScreenshot, fullScreenshot)

        (bannerAd as? BaseAdImpl)?.onAdHidden(reason)
        nativeAd?.onAdHidden(reason)
        (interstitialAd as? BaseAdImpl)?.onAdHidden(reason)
        (rewardedAd as? BaseAdImpl)?.onAdHidden(reason)
    }

    /**
     * The SDK ads receive only the reason, through onAdHidden. The description and screenshots go
     * only to the base implementation.
     */
    override fun sendReportAdEvent(reason: String, description: String?, areaScreenshot: ByteArray?, fullScreenshot: ByteArray?) {
        super.sendReportAdEvent(reason, description, areaScreenshot, fullScreenshot)

        (bannerAd as? BaseAdImpl)?.onAdHidden(reason)
        nativeAd?.onAdHidden(reason)
        (interstitialAd as? BaseAdImpl)?.onAdHidden(reason)
        (rewardedAd as? BaseAdImpl)?.onAdHidden(reason)
    }

    /**
     * Wraps a Nova interstitial as an MSP interstitial and delegates showing and feedback to it.
     */
    class NovaInterstitialAd(
        novaAdapter: NovaAdapter,
        private val interstitialAd: InterstitialAd
    ) : MSPInterstitialAd(novaAdapter) {
        override fun show(activity: Activity) {
            // The show is logged before control passes to the SDK.
            logShow()
            interstitialAd.show(activity)
        }

        /**
         * The listener is stored on the MSP base and also registered with the Nova ad through
         * AdFeatures.
         */
        override fun setOnAdFeedbackListener(listener: View.OnClickListener) {
            super.setOnAdFeedbackListener(listener)
            AdFeatures.setOnAdFeedbackListener(interstitialAd, listener)
        }
    }

    companion object {
        /**
         * Lives on the companion, so it can be called without an adapter instance. A jsonString of
         * {"ext":{"nova":{"ad_unit_id":"u1"}}} returns "u1".
         */
        fun getOriginalNovaAdUnitId(winner: Bid): String? {
            return try {
                val jsonObject = JSONObject(winner.jsonString)
                // This returns null when jsonString is not valid JSON, or when "ext", "ext.nova"
                // or "ext.nova.ad_unit_id" is missing.
                jsonObject.optJSONObject("ext")?.optJSONObject("nova")?.optString("ad_unit_id", null)
            } catch (ignored: JSONException) {
                // Parse failures are reported as a null id, which loadAdCreative turns into a load
                // error.
                null
            }
        }
    }
}
