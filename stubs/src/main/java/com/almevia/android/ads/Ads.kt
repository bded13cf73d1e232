/* Stand-in for the Nova ad SDK's ad interface and the per-ad features a publisher may turn on. */
package com.almevia.android.ads

import android.view.View
import com.almevia.android.ads.internal.BaseAdImpl

interface BaseAd {
    val adId: String
    val adSetId: String
    val isAvailable: Boolean

    fun destroy()
}

/** Keeps each flag and the feedback listener on the ad itself. */
object AdFeatures {
    fun setPopupCtaEnabled(ad: BaseAd, enabled: Boolean) {
        (ad as BaseAdImpl).popupCtaEnabled = enabled
    }

    fun setVideoInlinePlaybackEnabled(ad: BaseAd, enabled: Boolean) {
        (ad as BaseAdImpl).videoInlinePlaybackEnabled = enabled
    }

    fun setOnAdFeedbackListener(ad: BaseAd, listener: View.OnClickListener) {
        (ad as BaseAdImpl).feedbackListener = listener
    }
}
