/*
 * Forwards the ad SDK's duration and progress callbacks to every msp MediaListener registered
 * through this controller, in the order they were added.
 */
package com.almevia.novaadapter

import com.almevia.android.ads.nativead.MediaListener
import com.almevia.msp.api.MediaController

class NovaMediaController : MediaController, MediaListener {
    /**
     * Duplicate registrations are kept and each is notified separately; removal drops only the
     * first matching entry.
     */
    private val listeners = mutableListOf<com.almevia.msp.api.MediaListener>()
    override fun addMediaListener(listener: com.almevia.msp.api.MediaListener) {
        listeners += listener
    }

    override fun removeMediaListener(listener: com.almevia.msp.api.MediaListener) {
        listeners -= listener
    }

    override fun onDurationUpdate(duration: Long) {
        listeners.forEach { it.onDurationUpdate(duration) }
    }

    override fun onProgressUpdate(position: Long, bufferedPosition: Long) {
        listeners.forEach { it.onProgressUpdate(position, bufferedPosition) }
    }
}
