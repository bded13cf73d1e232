/* Stand-in for the Nova ad SDK's NativeAdListener: impression, click (and, where shown full screen, dismissal). */
package com.almevia.android.ads.nativead

import com.almevia.android.ads.internal.AdEventListener

interface NativeAdListener : AdEventListener
