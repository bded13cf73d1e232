/* Stand-in for the Nova ad SDK's playable-ad check. */
package com.almevia.android.ads.internal.util

import com.almevia.android.ads.internal.BaseAdImpl

object PlayableUtils {
    fun isPlayableAd(ad: BaseAdImpl) = ad.adSession.ad.creative.playable != null
}
