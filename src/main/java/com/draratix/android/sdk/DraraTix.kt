/*
 * Keeps the one active controller behind a static facade. initialize creates it and runs its setup
 * in a coroutine launched on that controller. Every other call goes through current, which throws
 * IllegalStateException before initialize has run or after shutdown.
 */
package com.draratix.android.sdk

import android.content.Context
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.DraraTixController.InitResult
import com.draratix.android.sdk.core.NetworkController
import com.draratix.android.sdk.placement.Placement
import kotlinx.coroutines.launch

/** The app's entry to the SDK: initialize it once, then get, prepare and show its placements. */
object DraraTix {
    private var controller: DraraTixController? = null
    private val current get() = checkNotNull(controller) { "Call DraraTix.initialize first" }

    fun initialize(context: Context, distributorId: String, userId: String,
            consentStatus: ConsentStatus, listener: DraraTixInitializationListener) {
        val draraTixController = DraraTixController(context, distributorId, userId, consentStatus)
        // Set before the coroutine starts, so calls made while initialization is still running
        // reach this controller instead of throwing.
        controller = draraTixController
        draraTixController.launch {
            // The stored core first; where it fails, a new core from the server.
            var result = draraTixController.runInitialization(null)
            if (result is InitResult.Failure) {
                result = draraTixController.initializeSdk(distributorId, NetworkController.TIMEOUT)
            }
            // After an upgrade, later calls go to the controller the server path returned, not the
            // one created above.
            if (result is InitResult.Upgraded) controller = result.draraTixController
            // The listener gets exactly one of its two calls; any result other than Failure,
            // Upgraded included, counts as complete.
            if (result is InitResult.Failure) listener.setInitializationFailed() else listener.setInitializationComplete()
        }
    }

    fun getPlacement(placementName: String): Placement = current.getPlacement(placementName)

    fun hasPlacement(placementName: String): Boolean = current.hasPlacement(placementName)

    fun getBidToken(): String = current.getBidToken()

    fun validateBidResponse(placementName: String, bidResponseData: String): Boolean =
        current.validateBidResponse(placementName, bidResponseData)

    fun shutdown() {
        // Reading current first makes shutdown throw when nothing is initialized; the field is
        // cleared before the shutdown is launched, so no new call reaches the closing controller.
        val draraTixController = current
        controller = null
        draraTixController.launch { draraTixController.shutdown() }
    }
}

interface DraraTixInitializationListener {
    fun setInitializationComplete()
    fun setInitializationFailed()
}
