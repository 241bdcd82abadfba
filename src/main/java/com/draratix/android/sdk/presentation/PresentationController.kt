/*
 * Presents placements. PresentationControllerImpl looks up a placement's preloaded ad by name and
 * refuses when none is ready or another placement is showing. Otherwise it records the placement
 * and starts WebTrafficActivity with the ad. The activity reaches the controller through the
 * static current, set by initialize, to report completion and to clear the showing placement
 * through onAdClosed.
 */
package com.draratix.android.sdk.presentation

import android.content.Context
import android.content.Intent
import com.draratix.android.sdk.core.AnalyticsService
import com.draratix.android.sdk.core.ApplicationModule
import com.draratix.android.sdk.core.CoreJsEngine
import com.draratix.android.sdk.core.PowerSaveModeController
import com.draratix.android.sdk.header.WebTrafficActivity
import com.draratix.android.sdk.model.PlatformData
import com.draratix.android.sdk.placement.PlacementItem
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ThreadAssert
import kotlinx.coroutines.CoroutineScope

internal interface PresentationDelegator {
    fun reportSharing(sharingEndpoint: String)
    fun reportCompletion(completionEndpoint: String)
    fun reportDurationUpdate(durationUpdateEndpoint: String)
}

internal interface PresentationController {
    fun initialize()
    suspend fun showPlacement(placement: PlacementItem)
}

internal interface AdStateTracker {
    var showingPlacement: String?
}

internal class AdStateTrackerImpl : AdStateTracker {
    /**
     * Null means no placement is showing.
     */
    override var showingPlacement: String? = null
}

/** Shows a placement's preloaded ad in the web traffic screen, one ad at a time. */
internal class PresentationControllerImpl(
    private val applicationModule: ApplicationModule,
    distributorId: String,
    analyticsTracker: AnalyticsService,
    private val appContext: Context,
    coreJsEngine: CoreJsEngine,
    val presentationDelegator: PresentationDelegator,
    platformData: PlatformData,
    powerSaveModeController: PowerSaveModeController,
    private val threadAssert: ThreadAssert,
    scope: CoroutineScope,
    private val adStateTracker: AdStateTracker
) : PresentationController {

    /** Makes this the controller that the web traffic screen reports to. */
    override fun initialize() {
        threadAssert.runningOnMainThread()
        // The static field holds the last controller initialized, so a screen reports to it even
        // if an earlier controller started the screen.
        current = this
    }

    override suspend fun showPlacement(placement: PlacementItem) {
        // The ad is checked first, so a placement without an ad only warns, even while another
        // placement is showing.
        val ad = applicationModule.preloadedVastData[placement.name]
            ?: return DraraTixLog.w("Placement ${placement.name} has no prepared ad")
        adStateTracker.showingPlacement?.let {
            return DraraTixLog.w("Placement $it is showing, so ${placement.name} is not shown")
        }
        // Set before the screen starts and cleared only by onAdClosed from the screen's onDestroy,
        // so a second show is refused until then.
        adStateTracker.showingPlacement = placement.name
        appContext.startActivity(Intent(appContext, WebTrafficActivity::class.java)
            .putExtra(WebTrafficActivity.EXTRA_AD, ad)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun onAdClosed() {
        adStateTracker.showingPlacement = null
    }

    companion object {
        var current: PresentationControllerImpl? = null
    }
}
