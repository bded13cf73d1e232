package com.almevia.novaadapter

import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host's part through the older MSP API, and no more: create the adapter, initialize it, load a
 * native ad from a winning bid and print what the mediation SDK gets back. Run: see README.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val activity = newActivity()
        val adapter = NovaAdapter()
        // The older initialize takes the context as Any?.
        val reported = awaitInitialization { adapter.initialize(InitializationParameters("https://nova.example"), it, activity as Any?) }
        println("initialized: ${reported.take(3)}")

        val host = HostListener()
        val response = bidResponse(creative("body" to "Hello from Nova"), type = "native")
        // The older loadAdCreative takes one listener and no bidder placement id or bidder info.
        adapter.loadAdCreative(response, host, activity, AdRequest(AdFormat.NATIVE, null, emptyMap()))
        val ad = host.ad as? NovaNativeAd
        println("loaded: ${ad?.title} / ${ad?.body}, adInfo ${ad?.adInfo}, error ${host.error}")
    }
}
