/*
 * Downloads the Open Measurement SDK script. launch runs the thread check, then fetches omSdkUrl
 * in a coroutine on the given scope and dispatcher. omSdkScript is null until that request
 * finishes, and stays null if it fails.
 */
package com.draratix.android.sdk.om

import android.content.Context
import com.draratix.android.sdk.core.NetworkController
import com.draratix.android.sdk.utility.ThreadAssert
import com.iab.omid.library.jungroup.adsession.Partner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OmSession(
    val partner: Partner,
    private val networkController: NetworkController,
    private val threadAssert: ThreadAssert,
    private val omSdkUrl: String,
    context: Context,
    private val scope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher
) {
    var omSdkScript: String? = null
        private set

    fun launch() {
        threadAssert.runningOnMainThread()
        scope.launch(ioDispatcher) {
            // The URL goes to request as an endpoint, so it is resolved against the server URL and
            // a failure stores null.
            omSdkScript = networkController.request(omSdkUrl)
        }
    }
}
