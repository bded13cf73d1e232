/* Stand-in for the Nova ad SDK's media view and its playback listener. */
package com.almevia.android.ads.nativead

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

class MediaView(context: Context) : FrameLayout(context) {
    var useController = true
    var imageScaleType = ImageView.ScaleType.CENTER_CROP
}

interface MediaListener {
    fun onDurationUpdate(duration: Long)

    fun onProgressUpdate(position: Long, bufferedPosition: Long)
}
