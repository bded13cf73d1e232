/* Stand-in for the Nova ad SDK's native ad implementation, which exposes its creative. */
package com.almevia.android.ads.internal

import com.almevia.android.ads.nativead.NativeAd

class NativeAdImpl(adSession: AdSession) : NativeAd(adSession) {
    val creative get() = adSession.ad.creative
}
