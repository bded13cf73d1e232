package com.almevia.novaadapter

import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdRequest
import com.almevia.msp.auction.BidderInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host's part, and no more: create the adapter, initialize it, load a banner from a winning bid
 * and print what the mediation SDK gets back. Run: see README (compiled into 001 and 002).
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val activity = newActivity()
        val adapter = NovaAdapter()
        // The report is network, status, message and a main-thread flag; take(3) drops the flag.
        // The call waits up to 10 seconds for it.
        val reported = awaitInitialization { adapter.initialize(InitializationParameters("https://nova.example"), it, activity) }
        println("initialized: ${reported.take(3)}")

        val host = HostListener()
        val response = bidResponse(creative("body" to "Hello from Nova"))
        // One HostListener serves as both the auction and the ad listener, so the ad, price, error
        // and events all land in one object.
        adapter.loadAdCreative(
            response, host, activity, AdRequest(AdFormat.BANNER, AdRequest.AdSize(320, 50), emptyMap()), host,
            "placement-1", BidderInfo("nova")
        )
        println("loaded: ${host.ad?.javaClass?.simpleName} at price ${host.price}, error ${host.error}")
        (host.ad as? com.almevia.msp.api.BannerAdView)?.let { println("adInfo: ${it.adInfo}") }
    }
}
