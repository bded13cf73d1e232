/*
 * Stand-in for the Nova ad SDK's ad session: one load of one ad unit, and the creative it read.
 * The creative is the stand-in's own JSON, carried in the request's ad string.
 */
package com.almevia.android.ads.internal

import com.almevia.android.ads.AdRequest
import com.almevia.android.ads.nativead.NativeAd
import org.json.JSONObject

class AdSession(val adUnitId: String, request: AdRequest) {
    val requestId = request.requestId
    val adSize = request.adSize

    /** Throws JSONException when the ad string is empty or is not a creative. */
    val ad = SessionAd(Creative(JSONObject(request.adString.orEmpty())))
}

class SessionAd(val creative: Creative)

class Creative(json: JSONObject) {
    val adId: String = json.optString("ad_id")
    val adSetId: String = json.optString("ad_set_id")
    val headline = json.text("headline")
    val body = json.text("body")
    val advertiser = json.text("advertiser")
    val icon = json.text("icon")
    val callToAction = json.text("call_to_action")
    val creativeType =
        if (json.optString("creative_type") == "VIDEO") NativeAd.CreativeType.VIDEO else NativeAd.CreativeType.IMAGE
    val type = json.text("type")
    val mediaLayoutType = json.text("media_layout")
    val clickThroughUrl = json.text("click_through_url")
    val playable = json.text("playable_url")?.let(::Playable)
    val durationMs = json.optLong("duration_ms")
    val htmlPages = json.text("template_id")?.let {
        listOf(HtmlPage(it, json.optString("media_type"), json.optString("media_aspect")))
    } ?: emptyList()
    val abConfig: Map<String, String> = json.optJSONObject("ab_config")?.let { config ->
        config.keys().asSequence().associateWith { config.getString(it) }
    } ?: emptyMap()

    private fun JSONObject.text(name: String): String? = if (isNull(name)) null else getString(name)
}

class HtmlPage(val templateId: String, val mediaType: String, val mediaAspect: String)

class Playable(val url: String)
