/*
 * Stand-in for the Nova ad SDK's ad base: availability, the features set through AdFeatures, and
 * the events that what a user does raises (impression, click, dismissal).
 */
package com.almevia.android.ads.internal

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.almevia.android.ads.BaseAd

/** What every ad listener of the SDK receives. */
interface AdEventListener {
    fun onAdImpressed()

    fun onAdClicked()

    fun onAdDismissed() {}
}

abstract class BaseAdImpl(val adSession: AdSession) : BaseAd {
    private var available = true
    protected var listener: AdEventListener? = null
    var popupCtaEnabled = false
    var videoInlinePlaybackEnabled = false
    var feedbackListener: View.OnClickListener? = null

    override val adId get() = adSession.ad.creative.adId
    override val adSetId get() = adSession.ad.creative.adSetId
    override val isAvailable get() = available

    override fun destroy() {
        available = false
        listener = null
    }

    /** The user hid or reported the ad: it is no longer available. */
    fun onAdHidden(reason: String) {
        available = false
    }

    fun impressed() = listener?.onAdImpressed()

    fun clicked() = listener?.onAdClicked()

    fun dismissed() = listener?.onAdDismissed()

    /** Shows the ad in a dialog over the activity, with a feedback button under the creative. */
    protected fun showDialog(activity: Activity) {
        val feedback = Button(activity).apply {
            text = "Feedback"
            setOnClickListener { feedbackListener?.onClick(it) }
        }
        Dialog(activity).apply {
            setContentView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(AdContentView(activity, this@BaseAdImpl))
                addView(feedback)
            })
            setOnDismissListener { dismissed() }
        }.show()
    }
}

/** The ad's creative on screen: an impression once attached to a window, a click when clicked. */
class AdContentView(context: Context, val ad: BaseAdImpl) : TextView(context) {
    init {
        text = ad.adSession.ad.creative.headline ?: "Ad"
        ad.adSession.adSize?.let { layoutParams = ViewGroup.LayoutParams(it.width, it.height) }
        setOnClickListener { ad.clicked() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ad.impressed()
    }
}
