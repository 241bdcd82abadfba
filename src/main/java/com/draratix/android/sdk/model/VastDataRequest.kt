/*
 * Builds the device snapshot and the update-check body that carries it. PlatformData starts as an
 * empty JSON object and holds OS release, model, locale and screen size only after refresh.
 * VastDataRequest reads the snapshot when toJson runs.
 */
package com.draratix.android.sdk.model

import android.content.Context
import android.os.Build
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

internal class PlatformData {
    var json = JSONObject()
        private set

    fun refresh(context: Context) {
        val metrics = context.resources.displayMetrics
        // A new object replaces the old one, so readers holding the previous object see no change;
        // screen is width by height in pixels at refresh time, for example 1080x2340.
        json = JSONObject()
            .put("osVersion", Build.VERSION.RELEASE)
            .put("model", Build.MODEL)
            .put("locale", Locale.getDefault().toLanguageTag())
            .put("screen", "${metrics.widthPixels}x${metrics.heightPixels}")
    }
}

/** The body of an update check: the device and the placements whose ads are preloaded. */
internal class VastDataRequest(
    private val platformData: PlatformData,
    private val preloadedVastData: Map<String, String>
) {
    /**
     * Only the map's keys go out, for example {"platform":{...},"preloaded":["main"]}, never the
     * ad data itself.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("platform", platformData.json)
        .put("preloaded", JSONArray(preloadedVastData.keys))
}
