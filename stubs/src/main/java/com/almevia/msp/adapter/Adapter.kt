/* Stand-in for the mediation SDK's (MSP) adapter types: networks, init status and parameters. */
package com.almevia.msp.adapter

enum class AdNetwork { Nova }

enum class AdapterInitStatus(val message: String) { SUCCESS("Adapter initialized") }

fun interface AdapterInitListener {
    fun onComplete(adNetwork: AdNetwork, status: AdapterInitStatus, message: String)
}

class InitializationParameters(val novaServerApiHost: String)
