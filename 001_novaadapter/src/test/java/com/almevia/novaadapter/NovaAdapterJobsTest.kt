/*
 * Exercises one adapter per test through the host's entry points, initialize and loadAdCreative,
 * with a HostListener acting as both the auction listener and the publisher listener. Each load
 * replaces that listener, so events and price belong to the latest ad. The adapter itself is kept
 * across loads, so the ads it holds, such as interstitialAd, accumulate until destroyAd or a hide
 * or report event. Native tests bind ads into the publisher layout from TestHost and read back the
 * Nova view the adapter inserts as the layout's first child.
 */
package com.almevia.novaadapter

import android.widget.FrameLayout
import android.widget.ImageView
import com.almevia.android.ads.NovaSdk
import com.almevia.android.ads.internal.AdContentView
import com.almevia.android.ads.internal.BaseAdImpl
import com.almevia.android.ads.nativead.MediaView
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.MediaListener
import com.almevia.msp.auction.BidderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.robolectric.RobolectricTestRunner
import com.almevia.android.ads.nativead.NativeAdView as NovaNativeAdView

/** The jobs that the 001 and 002 adapters share, run as the host runs them (compiled into both modules). */
@RunWith(RobolectricTestRunner::class)
class NovaAdapterJobsTest {
    private val activity = newActivity()
    /**
     * A var, so the hide-and-report test can start each round with a fresh adapter that holds no
     * ads.
     */
    private var adapter = NovaAdapter()
    private var host = HostListener()

    private fun load(
        format: AdFormat,
        response: BidResponse? = bidResponse(),
        params: Map<String, Any> = emptyMap()
    ): Any? {
        // A fresh listener per load lets assertions on host.events and host.price see only this
        // load. The return value is the loaded ad or, when none arrived, the error message string.
        host = HostListener()
        adapter.loadAdCreative(
            response, host, activity, AdRequest(format, AdRequest.AdSize(320, 50), params), host,
            "placement-1", BidderInfo("nova")
        )
        return host.ad ?: host.error
    }

    /**
     * Binds the ad into a new publisher layout and returns the Nova native view placed at index 0.
     * That view's nativeAd is the Nova ad, or null once the adapter's ad is destroyed.
     */
    private fun bind(ad: NovaNativeAd) =
        publisherView(activity).also { ad.prepareViewForInteraction(it) }.getChildAt(0) as NovaNativeAdView

    @Test
    fun initializeStartsNovaWithTheServerHostAndReportsSuccessOffTheMainThread() {
        val reported = awaitInitialization { adapter.initialize(InitializationParameters("https://nova.example"), it, activity) }
        // The last entry records whether the report arrived on the main thread, and false is
        // expected here.
        assertEquals(listOf(AdNetwork.Nova, AdapterInitStatus.SUCCESS, AdapterInitStatus.SUCCESS.message, false), reported)
        assertEquals("https://nova.example", NovaSdk.serverHost)
    }

    @Test
    fun bannerLoadsTheBidsCreativeAndForwardsItsEvents() {
        val view = load(AdFormat.BANNER) as BannerAdView
        assertEquals(2.5, host.price)
        assertEquals("ad-1", view.adInfo["nova_ad_id"])
        assertEquals("set-1", view.adInfo["nova_ad_set_id"])
        val novaView = view.getChildAt(0) as AdContentView
        assertEquals("imp-1", novaView.ad.adSession.requestId)
        assertEquals("unit-1", novaView.ad.adSession.adUnitId)
        assertEquals(listOf(320, 50), listOf(novaView.layoutParams.width, novaView.layoutParams.height))

        // The view goes into the activity before the click. The test expects the impression to be
        // recorded first, then the click.
        activity.setContentView(view)
        novaView.performClick()
        assertEquals(listOf("impression", "click"), host.events)
    }

    @Test
    fun nativeAdCarriesTheCreativeAssetsAndTheRequestsParams() {
        val adm = creative(
            "body" to "Body", "icon" to "https://icon", "call_to_action" to "Install", "creative_type" to "VIDEO",
            "type" to "app_install", "media_layout" to "portrait", "click_through_url" to "https://click"
        )
        // use_controller and image_scale_type show up on the media view. video_play_inline_enabled
        // and popup_cta_enabled are checked on the Nova ad after binding. sharable is passed, but
        // only ad_share_text, taken from click_through_url, is asserted.
        val params = mapOf(
            "use_controller" to false, "image_scale_type" to ImageView.ScaleType.FIT_CENTER,
            "video_play_inline_enabled" to true, "popup_cta_enabled" to true, "sharable" to true
        )
        val ad = load(AdFormat.NATIVE, bidResponse(adm), params) as NovaNativeAd
        // advertiser comes back as an empty string because the creative sets none.
        assertEquals(listOf("Headline", "Body", "", "https://icon", "Install"),
            listOf(ad.title, ad.body, ad.advertiser, ad.iconUrl, ad.callToAction))
        val mediaView = ad.mediaView as MediaView
        assertFalse(mediaView.useController)
        assertEquals(ImageView.ScaleType.FIT_CENTER, mediaView.imageScaleType)
        assertTrue(ad.mediaController is NovaMediaController)
        assertEquals(true, ad.adInfo["isVideo"])
        assertEquals("ad-1", ad.adInfo["nova_ad_id"])
        assertEquals("set-1", ad.adInfo["nova_ad_set_id"])
        assertEquals("app_install", ad.adInfo["nova_creative_type"])
        assertEquals("portrait", ad.adInfo["nova_layout"])
        assertEquals("https://click", ad.adInfo["ad_share_text"])

        val novaAd = bind(ad).nativeAd as BaseAdImpl
        assertTrue(novaAd.videoInlinePlaybackEnabled && novaAd.popupCtaEnabled)
    }

    @Test
    fun nativeViewWrapsThePublisherViewsAndBindsTheLoadedAd() {
        val ad = load(AdFormat.NATIVE, bidResponse(creative("creative_type" to "VIDEO", "duration_ms" to 15000))) as NovaNativeAd
        val durations = mutableListOf<Long>()
        ad.mediaController!!.addMediaListener(object : MediaListener {
            override fun onDurationUpdate(duration: Long) {
                durations += duration
            }

            override fun onProgressUpdate(position: Long, bufferedPosition: Long) {}
        })
        val publisher = publisherView(activity)
        ad.prepareViewForInteraction(publisher)

        val novaView = publisher.getChildAt(0) as NovaNativeAdView
        // The publisher container ends with a single child, the Nova view. Each Nova asset slot
        // holds the very view the publisher supplied.
        assertEquals(1, publisher.childCount)
        assertEquals(5, novaView.childCount)
        assertSame(publisher.adTitleView, novaView.headlineView)
        assertSame(publisher.adBodyView, novaView.bodyView)
        assertSame(publisher.advertiserView, novaView.advertiserView)
        assertSame(publisher.adCallToActionView, novaView.callToActionView)
        assertSame(publisher.adIconView, novaView.iconView)
        assertSame(ad.mediaView, novaView.mediaView)
        // The media listener added before binding receives the creative's duration_ms of 15000
        // once the ad is bound.
        assertEquals(listOf(15000L), durations)

        activity.setContentView(publisher)
        publisher.adCallToActionView.performClick()
        assertEquals(listOf("impression", "click"), host.events)

        // Binding the same ad into a plain FrameLayout, which is not a publisher NativeAdView,
        // adds nothing to it.
        val other = FrameLayout(activity)
        ad.prepareViewForInteraction(other)
        assertEquals(0, other.childCount)
    }

    @Test
    fun interstitialShowsTheNovaAdAndForwardsItsEventsAndFeedback() {
        val ad = load(AdFormat.INTERSTITIAL, params = mapOf("popup_cta_enabled" to true)) as NovaAdapter.NovaInterstitialAd
        assertEquals(2.5, host.price)
        assertEquals("ad-1", ad.adInfo["nova_ad_id"])
        assertEquals("set-1", ad.adInfo["nova_ad_set_id"])
        assertTrue(adapter.interstitialAd!!.popupCtaEnabled)

        // useFullscreenAd shows the ad, clicks its creative and feedback views, then dismisses it.
        // One feedback call and the three events, in order, are expected.
        assertEquals(1, useFullscreenAd(ad, activity))
        assertEquals(listOf("impression", "click", "dismissed"), host.events)
    }

    @Test
    fun routingAndLoadErrorsReachTheAuctionListener() {
        // With MULTI_FORMAT, the bid's ext.prebid.type chooses banner or native, and any other
        // type fails.
        assertTrue(load(AdFormat.MULTI_FORMAT, bidResponse(type = "banner")) is BannerAdView)
        assertTrue(load(AdFormat.MULTI_FORMAT, bidResponse(type = "native")) is NovaNativeAd)
        assertEquals("Failed to load Nova Ad: Unsupported Ad type: video", load(AdFormat.MULTI_FORMAT, bidResponse(type = "video")))
        // A null response and one with an empty seatbid both give the no-winning-bid message. A
        // missing nova object and one without ad_unit_id both fail to parse the ad unit id.
        assertEquals("Failed to load Nova Ad: No Winning bid returned", load(AdFormat.BANNER, null))
        assertEquals("Failed to load Nova Ad: No Winning bid returned", load(AdFormat.BANNER, BidResponse("{\"seatbid\":[]}")))
        for (nova in listOf(null, org.json.JSONObject())) {
            assertEquals(
                "Failed to load Nova Ad: failed to parse original ad unit id",
                load(AdFormat.BANNER, bidResponse(nova = nova))
            )
        }
        // An unreadable adm on a native load fails with a native-specific message that names the
        // bid's impid, imp-1.
        val error = load(AdFormat.NATIVE, bidResponse(adm = "not a creative")) as String
        assertTrue(error, error.startsWith("Failed to load Nova native Ad: unreadable ad string for request imp-1"))
    }

    @Test
    fun hideAndReportMakeEveryHeldAdUnavailable() {
        val events = listOf<(NovaAdapter) -> Unit>(
            { it.sendHideAdEvent("offensive", null, null) },
            { it.sendReportAdEvent("offensive", "spam", null, null) }
        )
        // Hide and report each run against a fresh adapter holding one banner, one native and one
        // interstitial. Either event must leave all three unavailable.
        for (event in events) {
            adapter = NovaAdapter()
            val banner = ((load(AdFormat.BANNER) as BannerAdView).getChildAt(0) as AdContentView).ad
            val native = bind(load(AdFormat.NATIVE) as NovaNativeAd).nativeAd
            load(AdFormat.INTERSTITIAL)
            val interstitial = adapter.interstitialAd!!
            event(adapter)
            assertEquals(listOf(false, false, false), listOf(banner, native, interstitial).map { it.isAvailable })
        }
    }

    @Test
    fun destroyAdDestroysTheNativeAdAndLeavesLaterViewsUnbound() {
        val ad = load(AdFormat.NATIVE) as NovaNativeAd
        val native = bind(ad).nativeAd
        load(AdFormat.INTERSTITIAL)
        // destroyAd makes the bound native ad unavailable and clears interstitialAd. A later bind
        // still inserts a Nova view, but with no ad in it.
        adapter.destroyAd()
        assertFalse(native.isAvailable)
        assertNull(adapter.interstitialAd)
        assertNull(bind(ad).nativeAd)
    }
}
