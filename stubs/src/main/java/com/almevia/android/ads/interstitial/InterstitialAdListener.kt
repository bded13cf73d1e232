/* Stand-in for the Nova ad SDK's InterstitialAdListener: impression, click (and, where shown full screen, dismissal). */
package com.almevia.android.ads.interstitial

import com.almevia.android.ads.internal.AdEventListener

interface InterstitialAdListener : AdEventListener
