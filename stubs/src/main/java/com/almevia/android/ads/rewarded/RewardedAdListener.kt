/* Stand-in for the Nova ad SDK's RewardedAdListener: impression, click (and, where shown full screen, dismissal). */
package com.almevia.android.ads.rewarded

import com.almevia.android.ads.internal.AdEventListener

interface RewardedAdListener : AdEventListener
