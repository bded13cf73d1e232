/* Stand-in for the MES event tracker: it keeps the ad impressions it is given. */
package com.almevia.mes.android

import com.almevia.msp.api.AdRequest
import org.prebid.mobile.rendering.bidding.data.bid.Bid

class MesTracker {
    class Impression(val adRequest: AdRequest, val bid: Bid, val ad: Any)

    val impressions = mutableListOf<Impression>()
}

object MesTrackerExt {
    private val tracker = MesTracker()

    fun getTracker() = tracker

    fun MesTracker.trackAdImpression(adRequest: AdRequest, bid: Bid, ad: Any) {
        impressions += MesTracker.Impression(adRequest, bid, ad)
    }
}
