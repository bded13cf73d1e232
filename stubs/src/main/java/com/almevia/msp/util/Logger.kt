/* Stand-in for the mediation SDK's (MSP) logger: writes to android.util.Log under the tag "MSP". */
package com.almevia.msp.util

import android.util.Log

object Logger {
    const val TAG = "MSP"

    fun verbose(msg: String) = Log.v(TAG, msg)

    fun debug(msg: String) = Log.d(TAG, msg)

    fun info(msg: String) = Log.i(TAG, msg)

    fun warning(msg: String) = Log.w(TAG, msg)

    fun error(msg: String) = Log.e(TAG, msg)
}
