/*
 * Gives out event flows keyed by kind and placement id, so a sender and a collector that ask for
 * the same key share one flow.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.banner.BannerEvent
import com.draratix.android.sdk.fullscreen.FullscreenEvent
import com.draratix.android.sdk.overlay.OverlayEvent
import com.draratix.android.sdk.webview.WebViewEvent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** One flow of events per placement and kind; the last event is replayed to a new collector. */
internal class EventBus {
    private val flows = ConcurrentHashMap<String, MutableSharedFlow<*>>()

    @Suppress("UNCHECKED_CAST")
    private fun <T> events(key: String) =
        flows.getOrPut(key) { MutableSharedFlow<T>(replay = 1) } as Flow<T>

    fun bannerEvents(placementId: String): Flow<BannerEvent> = events("banner:$placementId")

    fun overlayEvents(placementId: String): Flow<OverlayEvent> = events("overlay:$placementId")

    fun webViewEvents(placementId: String): Flow<WebViewEvent> = events("webview:$placementId")

    fun fullscreenEvents(placementId: String): Flow<FullscreenEvent> = events("fullscreen:$placementId")
}
