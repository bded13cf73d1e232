/*
 * Checks the two behaviours that the shared jobs test leaves out. A rewarded request fails with an
 * unsupported-format message. A native ad's adInfo gains the immersive keys only when the creative
 * carries both a playable_url and an ab_config entry.
 */
package com.almevia.novaadapter

import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdRequest
import com.almevia.msp.auction.BidderInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What only the 001 adapter does: no rewarded format, and the immersive keys of playable ads. */
@RunWith(RobolectricTestRunner::class)
class NovaAdapter001Test {
    private val activity = newActivity()

    /**
     * Each call makes a new adapter and listener, so no ad held from an earlier load carries over.
     * The result is read off the returned listener's ad or error.
     */
    private fun load(format: AdFormat, adm: String = creative()): HostListener = HostListener().also {
        NovaAdapter().loadAdCreative(
            bidResponse(adm), it, activity, AdRequest(format, null, emptyMap()), it, "placement-1", BidderInfo("nova")
        )
    }

    @Test
    fun rewardedIsAnUnsupportedFormat() {
        assertEquals("Failed to load Nova Ad: Unsupported Ad Format: REWARDED", load(AdFormat.REWARDED).error)
    }

    @Test
    fun immersiveKeysAreAddedOnlyForPlayableAdsWithTheAbConfigEntry() {
        val abConfig = "ab_config" to JSONObject().put("immersive_playable_ui", "fullscreen")
        val playable = load(AdFormat.NATIVE, creative(abConfig, "playable_url" to "https://play")).ad as NovaNativeAd
        assertEquals("fullscreen", playable.adInfo["nova_immersive_playable_ui"])
        assertEquals("https://play", playable.adInfo["nova_playable_url"])

        // Each negative case drops one of the two conditions. notPlayable has ab_config but no
        // playable_url, noEntry has the reverse, and neither may get either key.
        val notPlayable = load(AdFormat.NATIVE, creative(abConfig)).ad as NovaNativeAd
        val noEntry = load(AdFormat.NATIVE, creative("playable_url" to "https://play")).ad as NovaNativeAd
        for (ad in listOf(notPlayable, noEntry)) {
            assertFalse(ad.adInfo.containsKey("nova_immersive_playable_ui") || ad.adInfo.containsKey("nova_playable_url"))
        }
    }
}
