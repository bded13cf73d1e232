/* Stand-in for the Nova ad SDK's BannerAdListener: impression, click (and, where shown full screen, dismissal). */
package com.almevia.android.ads.banner

import com.almevia.android.ads.internal.AdEventListener

interface BannerAdListener : AdEventListener
