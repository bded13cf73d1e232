package com.almevia.novaadapter

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.almevia.android.ads.internal.AdContentView
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.api.FullscreenAd
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.auction.AuctionBidListener
import org.json.JSONArray
import org.json.JSONObject
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/*
 * What the host hands an adapter and what it gets back, shared by the tests of the three modules.
 */

/** A Nova creative as the bid's adm carries it. */
fun creative(vararg fields: Pair<String, Any>) =
    JSONObject(mapOf("ad_id" to "ad-1", "ad_set_id" to "set-1", "headline" to "Headline") + fields).toString()

/** A bid response whose only bid wins, carrying [adm] and, unless [nova] is null, its ad unit id. */
fun bidResponse(adm: String = creative(), type: String = "banner", nova: JSONObject? = JSONObject().put("ad_unit_id", "unit-1")): BidResponse {
    // putOpt skips a null value, so nova = null leaves ext without a nova entry.
    val ext = JSONObject().put("prebid", JSONObject().put("type", type)).putOpt("nova", nova)
    // The impid imp-1 and price 2.5 are the values the tests check as request id and host.price.
    val bid = JSONObject().put("impid", "imp-1").put("price", 2.5).put("adm", adm).put("ext", ext)
    return BidResponse(JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray().put(bid)))).toString())
}

/** Records what reaches the host, as the auction's and the publisher's listener. */
class HostListener : AuctionBidListener, AdListener {
    var ad: Any? = null
    var price: Double? = null
    var error: String? = null
    val events = mutableListOf<String>()

    /**
     * Both load paths set ad, so tests read host.ad whichever listener the adapter reports
     * through. Only this path sets price.
     */
    override fun onBidLoaded(bidderPlacementId: String, ad: Any, price: Double) {
        this.ad = ad
        this.price = price
    }

    override fun onBidFailed(bidderPlacementId: String, message: String) {
        error = message
    }

    override fun onAdLoaded(ad: Any) {
        this.ad = ad
    }

    override fun onError(message: String) {
        error = message
    }

    override fun onAdImpression() {
        events += "impression"
    }

    override fun onAdClicked() {
        events += "click"
    }

    override fun onAdDismissed() {
        events += "dismissed"
    }
}

/**
 * Starts an adapter's initialization with a listener and waits for its report: the network, the
 * status, the message and whether it arrived on the main thread.
 */
fun awaitInitialization(initialize: (AdapterInitListener) -> Unit): List<Any> {
    val done = CountDownLatch(1)
    val reported = mutableListOf<Any>()
    initialize { network, status, message ->
        reported.addAll(listOf(network, status, message, Looper.myLooper() == Looper.getMainLooper()))
        done.countDown()
    }
    // Fails after 10 seconds instead of hanging when the listener is never called.
    check(done.await(10, TimeUnit.SECONDS)) { "the adapter never reported its initialization" }
    return reported
}

fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The publisher's native layout: its asset views, each a child of the container. */
fun publisherView(activity: Activity) = NativeAdView(activity).apply {
    // Each asset view is added to the container before it is registered, as in an inflated
    // publisher layout.
    setAdTitleView(TextView(activity).also(::addView))
    setAdBodyView(TextView(activity).also(::addView))
    setAdvertiserView(TextView(activity).also(::addView))
    setAdCallToActionView(Button(activity).also(::addView))
    setAdIconView(ImageView(activity).also(::addView))
}

/** The dialog a full-screen ad shows: its creative view and its feedback view. */
fun shownAd(): Pair<AdContentView, Button> {
    // Runs the queued main-looper work first, so the dialog opened by show is on screen.
    idle()
    // The dialog's content root holds one layout: the creative view first, then the feedback
    // button.
    val layout = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    return layout.getChildAt(0) as AdContentView to layout.getChildAt(1) as Button
}

fun dismissShownAd() {
    (ShadowDialog.getLatestDialog() as Dialog).dismiss()
    // Runs the queued work so dismiss callbacks reach the host before the caller checks events.
    idle()
}

/** A user meets a full-screen ad: it is shown, its creative and feedback view clicked, then dismissed. Returns the feedback calls. */
fun useFullscreenAd(ad: FullscreenAd, activity: Activity): Int {
    var feedbacks = 0
    ad.setOnAdFeedbackListener { feedbacks++ }
    ad.show(activity)
    val (creativeView, feedbackView) = shownAd()
    creativeView.performClick()
    feedbackView.performClick()
    dismissShownAd()
    return feedbacks
}
