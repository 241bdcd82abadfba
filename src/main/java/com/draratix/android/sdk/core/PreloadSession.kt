/*
 * Preloads ads by placement. After start, each preload launches a fetch of ad/<name> on the scope
 * and stores a non-null answer in the shared map under the placement name. Before start or after
 * close, preload only warns. PreloadController signals the core with jsReady.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PreloadSession(
    private val scope: CoroutineScope,
    private val preloadedVastData: MutableMap<String, String>
) {
    private var preloadManager: PreloadManager? = null

    fun start(preloadManager: PreloadManager) {
        this.preloadManager = preloadManager
    }

    fun preload(placementName: String) {
        val manager = preloadManager ?: return DraraTixLog.w("Preloading has not started")
        scope.launch {
            // A failed fetch gives null and leaves any earlier ad for the placement in place; a
            // successful one replaces it.
            manager.fetch(placementName)?.let { preloadedVastData[placementName] = it }
        }
    }

    /**
     * Empties the shared map only; the session stays started.
     */
    fun clear() = preloadedVastData.clear()

    fun close() {
        preloadManager = null
    }
}

internal class PreloadManager(private val networkController: NetworkController) {
    suspend fun fetch(placementName: String) = networkController.request("ad/$placementName")
}

internal class PreloadController(private val coreJsEngine: CoreJsEngine) {
    fun injectJsReady() {
        coreJsEngine.evaluate("jsReady()")
    }
}
