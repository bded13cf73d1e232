/*
 * Stand-in for the Nova ad SDK's entry point. It keeps what it is initialized with and logs
 * through the delegate that the host sets; it reaches no server (ads come from the bid's markup).
 */
package com.almevia.android.ads

import android.content.Context

object NovaSdk {
    interface LogDelegate {
        fun verbose(msg: String?)

        fun debug(msg: String?)

        fun info(msg: String?)

        fun warning(msg: String?)

        fun error(msg: String?)
    }

    var context: Context? = null
        private set
    var serverHost: String? = null
        private set
    var mspSdkVersion: String? = null
        private set
    private var logDelegate: LogDelegate? = null

    fun getVersion(): String = "1.0.0-stub"

    fun setMspSdkVersion(version: String) {
        mspSdkVersion = version
    }

    fun setLogDelegate(delegate: LogDelegate?) {
        logDelegate = delegate
    }

    fun initialize(context: Context, serverHost: String?, onComplete: () -> Unit) {
        this.serverHost = serverHost
        initialize(context, onComplete)
    }

    fun initialize(context: Context, onComplete: () -> Unit) {
        this.context = context.applicationContext ?: context
        logDelegate?.info("Nova SDK ${getVersion()} initialized, server ${serverHost ?: "default"}")
        onComplete()
    }

    internal fun logError(msg: String) {
        logDelegate?.error(msg)
    }
}
