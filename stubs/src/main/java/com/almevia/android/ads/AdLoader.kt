/*
 * Stand-in for the Nova ad SDK's loader. The request's ad string (the winning bid's markup) is the
 * creative, as JSON; the loader builds one ad of the kind asked for from it, or reports why not.
 */
package com.almevia.android.ads

import android.content.Context
import com.almevia.android.ads.banner.BannerAd
import com.almevia.android.ads.internal.AdSession
import com.almevia.android.ads.internal.NativeAdImpl
import com.almevia.android.ads.interstitial.InterstitialAd
import com.almevia.android.ads.nativead.NativeAd
import com.almevia.android.ads.rewarded.RewardedAd
import org.json.JSONException

class AdLoader private constructor(private val load: (AdRequest) -> Unit) {
    fun loadAd(request: AdRequest) = load(request)

    class Builder(private val context: Context, private val adUnitId: String) {
        private var load: ((AdRequest) -> Unit)? = null

        fun forBannerAd(listener: AdLoadListener<BannerAd>) = apply {
            load = loader(listener) { BannerAd(context, it) }
        }

        fun forNativeAd(listener: AdLoadListener<NativeAd>) = apply { load = loader(listener) { NativeAdImpl(it) } }

        fun forInterstitialAd(listener: AdLoadListener<InterstitialAd>) = apply {
            load = loader(listener) { InterstitialAd(it) }
        }

        fun forRewardedAd(listener: AdLoadListener<RewardedAd>) = apply { load = loader(listener) { RewardedAd(it) } }

        /** Null when there is no ad unit id or no ad kind to load. */
        fun build(): AdLoader? = load?.takeIf { adUnitId.isNotEmpty() }?.let { AdLoader(it) }

        private fun <T> loader(listener: AdLoadListener<T>, create: (AdSession) -> T): (AdRequest) -> Unit = { request ->
            val ad = try {
                create(AdSession(adUnitId, request))
            } catch (e: JSONException) {
                val message = "unreadable ad string for request ${request.requestId}: ${e.message}"
                NovaSdk.logError("[$adUnitId] $message")
                listener.onAdLoadFailed(AdError(message))
                null
            }
            ad?.let { listener.onAdLoaded(listOf(it)) }
        }
    }
}
