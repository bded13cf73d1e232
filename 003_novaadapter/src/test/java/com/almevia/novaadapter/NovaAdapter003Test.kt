/*
 * Runs the 003 adapter through the older host API. There, initialize takes the context as Any, and
 * loadAdCreative takes only the response, the listener, the context and the request; price and ad
 * unit id are checked in adInfo. Every test starts from an initialized adapter and a cleared MES
 * impression list. Loads accept the response and context as Any, so values of the wrong type can
 * be passed. Tests cover type checks and routing, MES tracking of banner and native ads,
 * interstitial events and destroyAd.
 */
package com.almevia.novaadapter

import android.widget.FrameLayout
import com.almevia.android.ads.NovaSdk
import com.almevia.android.ads.nativead.MediaView
import com.almevia.mes.android.MesTrackerExt
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.almevia.android.ads.nativead.NativeAdView as NovaNativeAdView

/** The 003 adapter's jobs, run through the older host API as the host runs them. */
@RunWith(RobolectricTestRunner::class)
class NovaAdapter003Test {
    private val activity = newActivity()
    private val adapter = NovaAdapter()
    private var host = HostListener()
    /**
     * Cleared in initialize, so each test sees only the impressions tracked during its own run.
     */
    private val tracked = MesTrackerExt.getTracker().impressions
    private val response = bidResponse(type = "native")

    @Before
    fun initialize() {
        tracked.clear()
        val reported = awaitInitialization { adapter.initialize(InitializationParameters("https://nova.example"), it, activity as Any?) }
        assertEquals(AdapterInitStatus.SUCCESS, reported[1])
    }

    /**
     * The parameters are Any, so the older API's type checks can be fed a wrong response or
     * context.
     */
    private fun load(format: AdFormat, bidResponse: Any = response, context: Any = activity): Any? {
        host = HostListener()
        adapter.loadAdCreative(bidResponse, host, context, AdRequest(format, null, emptyMap()))
        return host.ad ?: host.error
    }

    private fun assertLoadInfo(adInfo: Map<String, Any?>) {
        assertEquals(listOf(2.5, "unit-1"), listOf(adInfo["price"], adInfo["bidder_placement_id"]))
        // ad_loaded_at must be a millisecond timestamp no more than ten seconds old. For example,
        // loaded at 1000 and checked at 1500 gives 500, inside 0..10000.
        assertTrue(System.currentTimeMillis() - adInfo["ad_loaded_at"] as Long in 0..10_000)
    }

    @Test
    fun initializeSetsTheMesTrackerAndStartsNovaWithTheContext() {
        assertSame(MesTrackerExt.getTracker(), NovaAdapter.mesTracker)
        assertSame(activity.applicationContext, NovaSdk.context)
    }

    @Test
    fun routingAndLoadErrorsReachTheAdListener() {
        // A response or context of the wrong type gives one shared message, while a response
        // without seatbid gives the no-winning-bid message.
        assertEquals("Failed to load Nova Ad: bidResponse or context is missing", load(AdFormat.BANNER, "not a response"))
        assertEquals("Failed to load Nova Ad: bidResponse or context is missing", load(AdFormat.BANNER, context = "not a context"))
        assertEquals("Failed to load Nova Ad: No Winning bid returned", load(AdFormat.BANNER, bidResponse = org.prebid.mobile.rendering.bidding.data.bid.BidResponse("{}")))
        for (nova in listOf(null, org.json.JSONObject())) {
            assertEquals("Failed to load Nova Ad: failed to parse original ad unit id", load(AdFormat.BANNER, bidResponse(nova = nova)))
        }
        // An interstitial request yields the interstitial wrapper even with a native bid. For
        // banner and native requests, the bid's type decides instead, so each request here gets
        // the other kind.
        assertTrue(load(AdFormat.INTERSTITIAL) is NovaAdapter.NovaInterstitialAd)
        assertTrue(load(AdFormat.NATIVE, bidResponse(type = "banner")) is BannerAdView)
        assertTrue(load(AdFormat.BANNER, bidResponse(type = "native")) is NovaNativeAd)
        assertEquals("Failed to load Nova Ad: Unsupported Ad type: video", load(AdFormat.BANNER, bidResponse(type = "video")))
        // An empty adm fails with the general Nova Ad message, which names impid imp-1.
        val error = load(AdFormat.BANNER, bidResponse(adm = "", type = "banner")) as String
        assertTrue(error, error.startsWith("Failed to load Nova Ad: unreadable ad string for request imp-1"))
    }

    @Test
    fun bannerIsTrackedByMesAndForwardsItsEvents() {
        val bid = bidResponse(type = "banner")
        val view = load(AdFormat.MULTI_FORMAT, bid) as BannerAdView
        assertLoadInfo(view.adInfo)

        activity.setContentView(view)
        view.getChildAt(0).performClick()
        assertEquals(listOf("impression", "click"), host.events)
        // Exactly one impression is tracked for the view, along with the winning bid and the
        // request's format.
        assertEquals(1, tracked.size)
        assertSame(view, tracked[0].ad)
        assertSame(bid.winningBid, tracked[0].bid)
        assertEquals(AdFormat.MULTI_FORMAT, tracked[0].adRequest.adFormat)
    }

    @Test
    fun nativeIsTrackedByMesAndBindsToThePublishersViewsWithoutAnIcon() {
        val ad = load(AdFormat.NATIVE, bidResponse(creative("body" to "Body", "call_to_action" to "Install", "creative_type" to "VIDEO"), "native")) as NovaNativeAd
        assertEquals(listOf("Headline", "Body", "", "Install"), listOf(ad.title, ad.body, ad.advertiser, ad.callToAction))
        assertTrue(ad.mediaView is MediaView && ad.mediaController is NovaMediaController)
        assertLoadInfo(ad.adInfo)
        assertEquals(true, ad.adInfo["isVideo"])

        val publisher = publisherView(activity)
        ad.prepareViewForInteraction(publisher)
        val novaView = publisher.getChildAt(0) as NovaNativeAdView
        assertEquals(listOf(1, 5), listOf(publisher.childCount, novaView.childCount))
        assertSame(publisher.adTitleView, novaView.headlineView)
        assertSame(publisher.adCallToActionView, novaView.callToActionView)
        // The publisher supplies an icon view, yet the Nova view gets none.
        assertNull(novaView.iconView)
        activity.setContentView(publisher)
        publisher.adCallToActionView.performClick()
        assertEquals(listOf("impression", "click"), host.events)
        // single() also requires that exactly one impression was tracked.
        assertSame(ad, tracked.single().ad)

        val other = FrameLayout(activity)
        ad.prepareViewForInteraction(other)
        assertEquals(0, other.childCount)
    }

    @Test
    fun interstitialShowsTheNovaAdAndForwardsOnlyItsImpression() {
        val ad = load(AdFormat.INTERSTITIAL) as NovaAdapter.NovaInterstitialAd
        assertLoadInfo(ad.adInfo)
        ad.show(activity)
        // The creative is clicked and the dialog dismissed, yet only the impression reaches the
        // host.
        shownAd().first.performClick()
        dismissShownAd()
        assertEquals(listOf("impression"), host.events)
    }

    @Test
    fun destroyAdDestroysTheNativeAdAndLeavesLaterViewsUnbound() {
        val ad = load(AdFormat.NATIVE) as NovaNativeAd
        val publisher = publisherView(activity).also { ad.prepareViewForInteraction(it) }
        val native = (publisher.getChildAt(0) as NovaNativeAdView).nativeAd
        adapter.destroyAd()
        // destroyAd makes the bound ad unavailable. A later bind still inserts a Nova view, but it
        // carries no ad.
        assertTrue(!native.isAvailable)
        val later = publisherView(activity).also { ad.prepareViewForInteraction(it) }
        assertNull((later.getChildAt(0) as NovaNativeAdView).nativeAd)
    }
}
