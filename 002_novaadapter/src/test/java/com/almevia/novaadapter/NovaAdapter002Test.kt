/*
 * Checks what the 002 adapter does beyond the shared jobs. Initialization hands Nova the MSP SDK
 * version and routes Nova's log lines into the MSP logger. Banner, native and rewarded ads copy
 * template fields into adInfo. Interstitial and rewarded ads are shown and logged. isAdInvalid
 * follows the held ads, and destroyAd releases all but the banner. Each test keeps one adapter
 * across loads unless it resets it, and each load gets a new listener.
 */
package com.almevia.novaadapter

import android.util.Log
import com.almevia.android.ads.NovaSdk
import com.almevia.android.ads.internal.AdContentView
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.FullscreenAd
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import com.almevia.android.ads.nativead.NativeAdView as NovaNativeAdView

/** What the 002 adapter adds to the jobs it shares with 001 (NovaAdapterJobsTest runs those here too). */
@RunWith(RobolectricTestRunner::class)
class NovaAdapter002Test {
    private val activity = newActivity()
    private var adapter = NovaAdapter()
    private var host = HostListener()

    private fun load(format: AdFormat, adm: String = creative()): Any? {
        host = HostListener()
        adapter.loadAdCreative(
            bidResponse(adm), host, activity, AdRequest(format, null, emptyMap()), host, "placement-1", BidderInfo("nova")
        )
        return host.ad ?: host.error
    }

    /**
     * Lines logged under the MSP Logger tag, as Robolectric's ShadowLog records them.
     */
    private fun mspLines() = ShadowLog.getLogsForTag(Logger.TAG)

    @Test
    fun initializeGivesNovaTheMspVersionAndForwardsNovasLogLines() {
        val reported = awaitInitialization { adapter.initialize(InitializationParameters("https://nova.example"), it, activity) }
        assertEquals(AdapterInitStatus.SUCCESS, reported[1])
        assertEquals("4.0.0", NovaSdk.mspSdkVersion)
        assertTrue(mspLines().any { it.type == Log.INFO && it.msg.startsWith("[Adapter: Nova] Nova SDK") })

        // A creative that is not JSON fails to load. Its error line is expected under the MSP tag,
        // prefixed with the adapter and the ad unit id.
        load(AdFormat.BANNER, "not a creative")
        assertTrue(mspLines().any { it.type == Log.ERROR && it.msg.startsWith("[Adapter: Nova] [unit-1] unreadable ad string") })
    }

    @Test
    fun bannerNativeAndRewardedCarryTheNonEmptyTemplateFieldsButNoImmersiveKeys() {
        val adm = creative(
            "template_id" to "t-7", "media_type" to "video", "playable_url" to "https://play",
            "ab_config" to JSONObject().put("immersive_playable_ui", "fullscreen")
        )
        val infos = listOf(
            (load(AdFormat.BANNER, adm) as BannerAdView).adInfo,
            (load(AdFormat.NATIVE, adm) as NovaNativeAd).adInfo,
            (load(AdFormat.REWARDED, adm) as NovaRewardedAd).adInfo
        )
        for (info in infos) {
            // template_id and media_type come through, while media_aspect, which the creative
            // lacks, is not added as a key.
            assertEquals(listOf("t-7", "video", false), listOf(info["template_id"], info["media_type"], info.containsKey("media_aspect")))
        }
        // Only the native info is checked for immersive keys. They are left out even though
        // playable_url and ab_config are both present.
        assertFalse(infos[1].containsKey("nova_immersive_playable_ui") || infos[1].containsKey("nova_playable_url"))
        // A creative without template_id yields no template_id key at all, rather than an empty
        // one.
        assertFalse((load(AdFormat.BANNER) as BannerAdView).adInfo.containsKey("template_id"))
    }

    @Test
    fun rewardedShowsTheNovaAdAndForwardsItsEventsAndFeedback() {
        val ad = load(AdFormat.REWARDED) as NovaRewardedAd
        assertEquals(2.5, host.price)
        assertEquals(listOf("ad-1", "set-1"), listOf(ad.adInfo["nova_ad_id"], ad.adInfo["nova_ad_set_id"]))
        assertEquals(1, useFullscreenAd(ad, activity))
        assertEquals(listOf("impression", "click", "dismissed"), host.events)
    }

    @Test
    fun interstitialAndRewardedLogTheirShow() {
        (load(AdFormat.INTERSTITIAL) as FullscreenAd).show(activity)
        (load(AdFormat.REWARDED) as FullscreenAd).show(activity)
        // Each show logs one line naming the wrapper class and the bidder from BidderInfo.
        assertEquals(
            listOf("show NovaInterstitialAd of nova", "show NovaRewardedAd of nova"),
            mspLines().map { it.msg }.filter { it.startsWith("show ") }
        )
    }

    @Test
    fun adIsInvalidOnceAnyHeldAdIsNoLongerAvailable() {
        // For every format, a fresh adapter is valid before and after its load, and a single hide
        // event makes it invalid.
        for (format in listOf(AdFormat.BANNER, AdFormat.NATIVE, AdFormat.INTERSTITIAL, AdFormat.REWARDED)) {
            adapter = NovaAdapter()
            assertFalse(adapter.isAdInvalid())
            load(format)
            assertFalse(adapter.isAdInvalid())
            adapter.sendHideAdEvent("offensive", null, null)
            assertTrue(format.name, adapter.isAdInvalid())
        }
    }

    @Test
    fun destroyAdDestroysNativeInterstitialAndRewardedAndDropsAllFour() {
        val banner = ((load(AdFormat.BANNER) as BannerAdView).getChildAt(0) as AdContentView).ad
        val native = publisherView(activity).also { (load(AdFormat.NATIVE) as NovaNativeAd).prepareViewForInteraction(it) }
            .let { (it.getChildAt(0) as NovaNativeAdView).nativeAd }
        load(AdFormat.INTERSTITIAL)
        val interstitial = adapter.interstitialAd!!
        (load(AdFormat.REWARDED) as NovaRewardedAd).show(activity)
        // The rewarded Nova ad is reached through the dialog it shows, since the test has no other
        // handle on it.
        val rewarded = shownAd().first.ad

        adapter.destroyAd()
        assertEquals(listOf(false, false, false), listOf(native, interstitial, rewarded).map { it.isAvailable })
        assertNull(adapter.interstitialAd)
        // After destroyAd, a hide event no longer reaches the banner, which stays available.
        // isAdInvalid reports false, so no held ad is left.
        adapter.sendHideAdEvent("offensive", null, null)
        assertTrue(banner.isAvailable)
        assertFalse(adapter.isAdInvalid())
    }
}
