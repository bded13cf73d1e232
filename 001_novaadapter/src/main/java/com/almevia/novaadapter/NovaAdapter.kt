/*
 * Connects the Nova ad SDK to the mediation layer by loading the creative of an auction's winning
 * Prebid bid. loadAdCreative checks the bid, reads the Nova ad unit id from the bid's JSON
 * extension, and picks the banner, native or interstitial loader from the requested format, or
 * from the bid's own type for multi-format requests. Each loader gives an SDK AdLoader the bid's
 * impression id and markup. On success it keeps the SDK ad in a field, wraps it in a mediation
 * type, attaches a forwarding listener and reports through handleAdLoaded; failures go through
 * handleAdLoadError. prepareViewForInteraction and the hide and report events then act on those
 * stored fields, so they only have an effect after a load has finished, and destroyAd clears the
 * fields.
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
import com.almevia.android.ads.internal.util.PlayableUtils
import com.almevia.android.ads.interstitial.InterstitialAd
import com.almevia.android.ads.nativead.MediaView
import com.almevia.android.ads.nativead.NativeAd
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

/**
 * Holds at most one SDK ad per format. Each successful load of a format overwrites that format's
 * field.
 */
class NovaAdapter : AdNetworkAdapter() {
    /**
     * Read by prepareViewForInteraction to bind the SDK native view, so that view gets whichever
     * native ad loaded last.
     */
    private var nativeAd: NativeAd? = null
    private var bannerAd: BannerAd? = null
    /**
     * Internal rather than private, so other code in this module can read or replace the
     * interstitial reference.
     */
    internal var interstitialAd: InterstitialAd? = null
    /**
     * Reports the Nova SDK's version as this adapter's metadata.
     */
    override val metadata = Metadata(
        NovaSdk.getVersion()
    )
    override val adNetworkName: String = "nova"

    /**
     * Put in front of every log line this adapter writes, so its messages can be filtered.
     */
    internal val tagPrefix: String = "[Adapter: Nova]"

    override val adNetwork: AdNetwork = AdNetwork.Nova

    /**
     * Only the native ad gets an SDK destroy call; the banner and interstitial references are just
     * cleared.
     */
    override fun destroyAd() {
        nativeAd?.destroy()
        nativeAd = null
        bannerAd = null
        interstitialAd = null
    }

    override fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
        // The base class receives the parameters before the asynchronous SDK start-up begins.
        super.initialize(initParams, adapterInitListener, context)

        // SDK initialization runs on the IO dispatcher, so this call returns at once. The listener
        // is notified later from the SDK's completion callback, and it is always reported as
        // SUCCESS.
        CoroutineScope(Dispatchers.IO).launch {
            NovaSdk.initialize(
                context,
                initParams.novaServerApiHost
            ) {
                adapterInitListener.onComplete(
                    AdNetwork.Nova,
                    AdapterInitStatus.SUCCESS,
                    AdapterInitStatus.SUCCESS.message
                )
            }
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

        // A null response and a response without a winning bid both end in the same load error,
        // and nothing is requested from the SDK.
        val winnerBid = bidResponse?.winningBid
        if (winnerBid == null) {
            handleAdLoadError(
                auctionBidListener,
                bidderPlacementId,
                "Failed to load Nova Ad: No Winning bid returned"
            )
            return
        }

        // The SDK is asked for the Nova ad unit carried inside the bid, not for bidderPlacementId,
        // which is used only when reporting the outcome.
        val adUnitId = getOriginalNovaAdUnitId(winnerBid)
        if (adUnitId == null) {
            handleAdLoadError(
                auctionBidListener,
                bidderPlacementId,
                "Failed to load Nova Ad: failed to parse original ad unit id"
            )
            return
        }

        // Explicit formats go straight to their loader. For example, INTERSTITIAL calls
        // loadInterstitialAd whatever type the bid declares.
        when (adRequest.adFormat) {
            AdFormat.BANNER -> {
                loadBannerAd(
                    context, adUnitId, winnerBid,
                    adRequest, adListener, auctionBidListener,
                    bidderPlacementId
                )
            }

            AdFormat.NATIVE -> {
                loadNativeAd(
                    context, adUnitId, winnerBid,
                    adRequest, adListener, auctionBidListener,
                    bidderPlacementId
                )
            }

            AdFormat.INTERSTITIAL -> {
                loadInterstitialAd(
                    context, adUnitId, winnerBid,
                    adRequest, adListener, auctionBidListener,
                    bidderPlacementId
                )
            }

            // For multi-format requests the bid's prebid type decides, and only "banner" and
            // "native" are handled. For example, a bid of type "video" fails with "Unsupported Ad
            // type: video".
            AdFormat.MULTI_FORMAT -> {
                when (winnerBid.prebid.type) {
                    "banner" -> {
                        loadBannerAd(
                            context, adUnitId, winnerBid,
                            adRequest, adListener, auctionBidListener,
                            bidderPlacementId
                        )
                    }

                    "native" -> {
                        loadNativeAd(
                            context, adUnitId, winnerBid,
                            adRequest, adListener, auctionBidListener,
                            bidderPlacementId
                        )
                    }

                    else -> {
                        handleAdLoadError(
                            auctionBidListener,
                            bidderPlacementId,
                            "Failed to load Nova Ad: Unsupported Ad type: ${winnerBid.prebid.type}"
                        )
                    }
                }
            }

            else -> {
                handleAdLoadError(
                    auctionBidListener, bidderPlacementId,
                    "Failed to load Nova Ad: Unsupported Ad Format: ${adRequest.adFormat}"
                )
                return
            }
        }

    }

    /**
     * Loads a banner from the bid markup and reports it as a BannerAdView. Success and failure are
     * reported only from inside the SDK listener callbacks.
     */
    private fun loadBannerAd(
        context: Context,
        adUnitId: String,
        winnerBid: Bid,
        adRequest: AdRequest,
        adListener: AdListener,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String
    ) {
        val listener = object : AdLoadListener<BannerAd> {
            override fun onAdLoaded(ads: List<BannerAd>) {
                Logger.info("$tagPrefix successfully loaded nova banner ads ...")

                // Uses only the first ad the SDK returns; an empty list would throw
                // IndexOutOfBoundsException here.
                val ad = ads[0]

                // Stored so that sendHideAdEvent and sendReportAdEvent can reach this banner
                // later.
                bannerAd = ad

                val adView = BannerAdView(
                    ad.adView,
                    this@NovaAdapter
                )

                // Exposes the SDK's ad and ad set ids to mediation consumers through adInfo.
                adView.adInfo["nova_ad_id"] = ad.adId
                adView.adInfo["nova_ad_set_id"] = ad.adSetId

                // The listener is attached before handleAdLoaded runs, so events raised once the
                // ad is handed on are already forwarded to adListener.
                ad.adListener =
                    NovaBannerAdListener(
                        this@NovaAdapter,
                        adListener, adRequest
                    )
                handleAdLoaded(
                    adView,
                    auctionBidListener,
                    bidderPlacementId,
                    adUnitId,
                    winnerBid.price
                )
            }

            override fun onAdLoadFailed(error: AdError) {
                Logger.info("$tagPrefix failed to load nova banner ads ..." + error.message)

                handleAdLoadError(
                    auctionBidListener,
                    bidderPlacementId,
                    "Failed to load Nova Ad: ${error.message}"
                )
            }

        }

        // If build returns null, the let below is skipped and this method calls neither
        // handleAdLoaded nor handleAdLoadError.
        val adLoader =
            AdLoader.Builder(context, adUnitId)
                .forBannerAd(listener)
                .build()

        adLoader?.let {
            // The request carries the bid's impression id and adm markup. A mediation ad size is
            // converted to an SDK AdSize, for example 320 by 50 stays 320 by 50, and a null size
            // passes null.
            val request = com.almevia.android.ads.AdRequest.Builder(
                winnerBid.impId
            ).setAdSize(
                adRequest.adSize?.let { adSize ->
                    com.almevia.android.ads.AdSize(
                        adSize.width, adSize.height
                    )
                }
            ).setAdString(winnerBid.adm).build()
            it.loadAd(request)
        }
    }

    private fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        winnerBid: Bid,
        adRequest: AdRequest,
        adListener: AdListener,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String
    ) {
        val listener = object : AdLoadListener<InterstitialAd> {
            // This private overload does the wrapping work. The public list overload below picks
            // the ad, stores it and delegates here.
            private fun onAdLoaded(interstitialAd: InterstitialAd) {

                (adRequest.getCustomParams()["popup_cta_enabled"] as? Boolean)?.let {
                    AdFeatures.setPopupCtaEnabled(interstitialAd, it)
                }

                // The wrapper routes the mediation show call and the feedback listener to this SDK
                // interstitial.
                val novaAd = NovaInterstitialAd(this@NovaAdapter, interstitialAd)

                novaAd.adInfo["nova_ad_id"] = interstitialAd.adId
                novaAd.adInfo["nova_ad_set_id"] = interstitialAd.adSetId

                interstitialAd.adListener =
                    NovaInterstitialAdListener(
                        this@NovaAdapter,
                        adListener, adRequest
                    )

                handleAdLoaded(
                    novaAd,
                    auctionBidListener,
                    bidderPlacementId,
                    adUnitId,
                    winnerBid.price
                )
            }

            override fun onAdLoaded(ads: List<InterstitialAd>) {
                Logger.info("$tagPrefix successfully loaded nova interstitial ads ...")

                val ad = ads[0]

                // Stored before the wrapper is built, so the hide and report events can already
                // reach it.
                interstitialAd = ad

                onAdLoaded(ad)
            }

            override fun onAdLoadFailed(error: AdError) {
                Logger.info("$tagPrefix Failed to load Nova interstitial Ad: ${error.message}")

                handleAdLoadError(
                    auctionBidListener,
                    bidderPlacementId,
                    "Failed to load Nova interstitial Ad: ${error.message}"
                )
            }

        }

        val adLoader =
            AdLoader.Builder(context, adUnitId)
                .forInterstitialAd(listener)
                .build()

        adLoader?.let {
            val request = com.almevia.android.ads.AdRequest.Builder(
                winnerBid.impId
            ).setAdSize(
                adRequest.adSize?.let { adSize ->
                    com.almevia.android.ads.AdSize(
                        adSize.width, adSize.height
                    )
                }
            ).setAdString(winnerBid.adm).build()
            it.loadAd(request)
        }
    }

    private fun loadNativeAd(
        context: Context,
        adUnitId: String,
        winnerBid: Bid,
        adRequest: AdRequest,
        adListener: AdListener,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String
    ) {
        // Native loading follows the banner path but builds a NovaNativeAd from the SDK ad's
        // assets.
        val listener = object : AdLoadListener<NativeAd> {
            override fun onAdLoaded(ads: List<NativeAd>) {

                Logger.info("$tagPrefix successfully loaded nova native ads ...")

                val ad = ads[0]

                nativeAd = ad

                (adRequest.getCustomParams()["video_play_inline_enabled"] as? Boolean)?.let {
                    AdFeatures.setVideoInlinePlaybackEnabled(ad, it)
                }
                (adRequest.getCustomParams()["popup_cta_enabled"] as? Boolean)?.let {
                    AdFeatures.setPopupCtaEnabled(ad, it)
                }

                // Missing text assets become empty strings, while the icon URL may stay null.
                val novaNativeAd = NovaNativeAd.Builder(this@NovaAdapter)
                    .title(ad.headline ?: "")
                    .body(ad.body ?: "")
                    .advertiser(ad.advertiser ?: "")
                    .iconUrl(ad.icon?.uri)
                    .callToAction(ad.callToAction ?: "")
                    .mediaView(
                        MediaView(context).also {
                            (adRequest.getCustomParams()["use_controller"] as? Boolean)?.let { useController ->
                                it.useController = useController
                            }
                            (adRequest.getCustomParams()["image_scale_type"] as? ImageView.ScaleType)?.let { scaleType ->
                                it.imageScaleType = scaleType
                            }
                        }
                    )
                    .mediaController(
                        NovaMediaController()
                            .also { controller ->
                                ad.mediaListener = controller
                            }
                    )
                    .build()

                // isVideo is true only for the VIDEO creative type.
                novaNativeAd.adInfo["isVideo"] = ad.creativeType == NativeAd.CreativeType.VIDEO
                novaNativeAd.adInfo["nova_ad_id"] = ad.adId
                novaNativeAd.adInfo["nova_ad_set_id"] = ad.adSetId
                (ad as? NativeAdImpl)?.let {
                    novaNativeAd.adInfo["nova_creative_type"] = it.creative.type
                    novaNativeAd.adInfo["nova_layout"] = it.creative.mediaLayoutType

                    // Immersive UI info is only exposed for playable ads
                    val immersiveUI = ad.abConfig["immersive_playable_ui"]
                    // Both an immersive UI value and a playable ad are required. nova_playable_url
                    // falls back to an empty string when the creative has no playable.
                    if(!immersiveUI.isNullOrEmpty() && PlayableUtils.isPlayableAd(ad as BaseAdImpl)) {
                        novaNativeAd.adInfo["nova_immersive_playable_ui"] = immersiveUI
                        novaNativeAd.adInfo["nova_playable_url"] = it.creative.playable?.url ?: ""
                    }

                    // share
                    if( (adRequest.getCustomParams()["sharable"] as? Boolean) == true) {
                        novaNativeAd.adInfo["ad_share_text"] = it.creative.clickThroughUrl
                    }
                }

                ad.adListener =
                    NovaNativeAdListener(
                        this@NovaAdapter,
                        adListener, adRequest
                    )
                handleAdLoaded(
                    novaNativeAd,
                    auctionBidListener,
                    bidderPlacementId,
                    adUnitId,
                    winnerBid.price
                )
            }

            override fun onAdLoadFailed(error: AdError) {
                Logger.info("$tagPrefix failed to load nova native ads ..." + error.message)

                handleAdLoadError(
                    auctionBidListener,
                    bidderPlacementId,
                    "Failed to load Nova native Ad: ${error.message}"
                )
            }
        }

        // Unlike banner and interstitial requests, the native request sets no ad size. A null
        // loader from build skips loadAd entirely.
        AdLoader.Builder(context, adUnitId)
            .forNativeAd(listener)
            .build()
            ?.loadAd(
                com.almevia.android.ads.AdRequest.Builder(
                    winnerBid.impId
                ).setAdString(winnerBid.adm).build()
            )
    }

    /**
     * Nests an SDK NativeAdView inside the mediation NativeAdView and points it at the mediation
     * view's asset views. Any other view type is ignored.
     */
    override fun prepareViewForInteraction(
        nativeAd: com.almevia.msp.api.NativeAd,
        nativeAdView: Any
    ) {
        if (nativeAdView !is NativeAdView) {
            return
        }

        val context = nativeAdView.context

        val novaNativeAdView =
            com.almevia.android.ads.nativead.NativeAdView(
                context
            ).also {
                it.advertiserView = nativeAdView.getAdvertiserView()
                it.headlineView = nativeAdView.getAdTitleView()
                it.bodyView = nativeAdView.getAdBodyView()
                // A media view that is not the SDK MediaView becomes null here.
                it.mediaView = nativeAd.mediaView as? MediaView
                it.callToActionView = nativeAdView.getAdCallToActionView()
                it.iconView = nativeAdView.getAdIconView()
            }

        // Children are handed from the mediation view to the SDK view before the SDK view is added
        // back into the mediation view, so the asset views assigned above end up inside the SDK
        // view.
        Utils.moveChildren(nativeAdView, novaNativeAdView)
        nativeAdView.addView(novaNativeAdView)

        // Binds the stored SDK native ad, not the nativeAd parameter, which shadows this field.
        // With no native ad loaded, the wrapper view is installed but no ad is bound.
        this.nativeAd?.let {
            novaNativeAdView.setNativeAd(it)
        }
    }

    /**
     * Forwards the hide to every ad this adapter still holds. Banner and interstitial are notified
     * only if they are BaseAdImpl instances.
     */
    override fun sendHideAdEvent(
        reason: String, areaScreenshot: ByteArray?,
        fullScreenshot: ByteArray?
    ) {
        super.sendHideAdEvent(reason, areaScreenshot, fullScreenshot)

        (bannerAd as? BaseAdImpl)?.onAdHidden(
            reason
        )
        nativeAd?.onAdHidden(
            reason
        )
        (interstitialAd as? BaseAdImpl)?.onAdHidden(
            reason
        )
    }

    /**
     * A report is passed to the held ads as a hide carrying the report reason. The description and
     * screenshots go only to the base class.
     */
    override fun sendReportAdEvent(
        reason: String,
        description: String?,
        areaScreenshot: ByteArray?,
        fullScreenshot: ByteArray?
    ) {
        super.sendReportAdEvent(reason, description, areaScreenshot, fullScreenshot)
        (bannerAd as? BaseAdImpl)?.onAdHidden(
            reason
        )
        nativeAd?.onAdHidden(
            reason
        )
        (interstitialAd as? BaseAdImpl)?.onAdHidden(
            reason
        )
    }

    /**
     * For example, a bid JSON of {"ext":{"nova":{"ad_unit_id":"u1"}}} gives "u1", while {"ext":{}}
     * or an unparsable string gives null.
     */
    companion object {
        // Reads ext.nova.ad_unit_id from the winning bid's JSON
        fun getOriginalNovaAdUnitId(winner: Bid): String? {
            return try {
                // JSONObject's constructor throws JSONException on malformed JSON, which the catch
                // below turns into null. A missing "ext" or "nova" object also yields null through
                // the safe calls, and so does a "nova" object without "ad_unit_id".
                val jsonObject = JSONObject(winner.jsonString)
                val extObject = jsonObject.optJSONObject("ext")
                val novaExtObject = extObject?.optJSONObject("nova")
                novaExtObject?.optString("ad_unit_id", null)
            } catch (e: JSONException) {
                null
            }
        }
    }

    /**
     * Adapts an SDK interstitial to the mediation InterstitialAd type by delegating showing and
     * feedback handling to it.
     */
    class NovaInterstitialAd(
        novaAdapter: NovaAdapter,
        private val interstitialAd: InterstitialAd
    ) : com.almevia.msp.api.InterstitialAd(novaAdapter) {
        override fun show(activity: Activity) {
            interstitialAd.show(activity)
        }

        /**
         * The listener is registered with both the mediation base class and the SDK interstitial,
         * so feedback clicks from either side reach it.
         */
        override fun setOnAdFeedbackListener(listener: View.OnClickListener) {
            super.setOnAdFeedbackListener(listener)

            AdFeatures.setOnAdFeedbackListener(interstitialAd, listener)
        }
    }
}
