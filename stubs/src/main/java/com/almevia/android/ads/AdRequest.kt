/* Stand-in for the Nova ad SDK's request types: the ad request, its size and a load error. */
package com.almevia.android.ads

class AdRequest private constructor(val requestId: String, val adSize: AdSize?, val adString: String?) {
    class Builder(private val requestId: String) {
        private var adSize: AdSize? = null
        private var adString: String? = null

        fun setAdSize(adSize: AdSize?) = apply { this.adSize = adSize }

        fun setAdString(adString: String?) = apply { this.adString = adString }

        fun build() = AdRequest(requestId, adSize, adString)
    }
}

data class AdSize(val width: Int, val height: Int)

class AdError(val message: String)
