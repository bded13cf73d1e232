/*
 * Stand-in for the mediation SDK's (MSP) ad API: the ad formats, the publisher's ad listener, and
 * the ad objects an adapter hands back (banner view, native, interstitial and rewarded ads).
 */
package com.almevia.msp.api

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.util.Logger

enum class AdFormat { BANNER, NATIVE, INTERSTITIAL, REWARDED, MULTI_FORMAT }

interface AdListener {
    fun onAdLoaded(ad: Any) {}

    fun onAdImpression() {}

    fun onAdClicked() {}

    fun onAdDismissed() {}

    fun onError(message: String) {}
}

interface MediaListener {
    fun onDurationUpdate(duration: Long)

    fun onProgressUpdate(position: Long, bufferedPosition: Long)
}

interface MediaController {
    fun addMediaListener(listener: MediaListener)

    fun removeMediaListener(listener: MediaListener)
}

/** A banner as the host shows it: the network's view inside this one. */
class BannerAdView(view: View, val adNetworkAdapter: AdNetworkAdapter) : FrameLayout(view.context) {
    val adInfo: MutableMap<String, Any?> = mutableMapOf()

    init {
        addView(view)
    }
}

abstract class NativeAd(val adNetworkAdapter: AdNetworkAdapter, builder: Builder) {
    val title = builder.title
    val body = builder.body
    val advertiser = builder.advertiser
    val iconUrl = builder.iconUrl
    val callToAction = builder.callToAction
    val mediaView = builder.mediaView
    val mediaController = builder.mediaController
    val adInfo: MutableMap<String, Any?> = mutableMapOf()

    abstract fun prepareViewForInteraction(nativeAdView: Any)

    abstract class Builder(@Suppress("UNUSED_PARAMETER") adNetworkAdapter: AdNetworkAdapter) {
        internal var title: String? = null
        internal var body: String? = null
        internal var advertiser: String? = null
        internal var iconUrl: String? = null
        internal var callToAction: String? = null
        internal var mediaView: View? = null
        internal var mediaController: MediaController? = null

        fun title(title: String) = apply { this.title = title }

        fun body(body: String) = apply { this.body = body }

        fun advertiser(advertiser: String) = apply { this.advertiser = advertiser }

        fun iconUrl(iconUrl: String?) = apply { this.iconUrl = iconUrl }

        fun callToAction(callToAction: String) = apply { this.callToAction = callToAction }

        fun mediaView(mediaView: View?) = apply { this.mediaView = mediaView }

        fun mediaController(mediaController: MediaController?) = apply { this.mediaController = mediaController }

        abstract fun build(): NativeAd
    }
}

/** What interstitial and rewarded ads share: shown by the host in an activity. */
abstract class FullscreenAd(val adNetworkAdapter: AdNetworkAdapter) {
    val adInfo: MutableMap<String, Any?> = mutableMapOf()
    var feedbackListener: View.OnClickListener? = null
        private set

    abstract fun show(activity: Activity)

    open fun setOnAdFeedbackListener(listener: View.OnClickListener) {
        feedbackListener = listener
    }

    fun logShow() {
        Logger.info("show ${javaClass.simpleName} of ${adNetworkAdapter.adNetworkName}")
    }
}

abstract class InterstitialAd(adNetworkAdapter: AdNetworkAdapter) : FullscreenAd(adNetworkAdapter)

abstract class RewardedAd(adNetworkAdapter: AdNetworkAdapter) : FullscreenAd(adNetworkAdapter)
