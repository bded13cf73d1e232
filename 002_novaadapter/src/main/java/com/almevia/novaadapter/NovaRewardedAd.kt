/*
 * Wraps a platform rewarded ad behind the shared RewardedAd API, delegating show calls and
 * feedback listeners to the wrapped ad.
 */
package com.almevia.novaadapter

import android.app.Activity
import android.view.View

import com.almevia.android.ads.AdFeatures
import com.almevia.msp.api.RewardedAd

class NovaRewardedAd(
        novaAdapter: NovaAdapter,
        private val rewardedAd: com.almevia.android.ads.rewarded.RewardedAd
) : RewardedAd(novaAdapter) {

    override fun show(activity: Activity) {

        // Logging happens before the wrapped ad is shown.
        logShow()

        rewardedAd.show(activity)
    }

    override fun setOnAdFeedbackListener(listener: View.OnClickListener) {
        super.setOnAdFeedbackListener(listener)
        // The listener is kept by the base class and also attached to the wrapped ad.
        AdFeatures.setOnAdFeedbackListener(rewardedAd, listener)
    }
}
