/*
 * Drives the SDK's lifecycle: it loads a core JavaScript, initializes it, and checks for updates.
 * It also serves placement, bidding, Open Measurement and analytics calls. The class receives most
 * of its collaborators by delegating to an ApplicationModule and launches work in that module's
 * scope. runInitialization must run first, because it creates the presentationController and sets
 * the state that getPlacement checks. After it runs, checkForUpdate or performUpgrade decide
 * whether the result is Success, Failure or Upgraded. shutdown releases everything and cancels the
 * scope last.
 */
package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.initialization.InitializationResult
import com.draratix.android.sdk.initialization.Initializer
import com.draratix.android.sdk.initialization.UpdateResult
import com.draratix.android.sdk.model.VastDataRequest
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementItem
import com.draratix.android.sdk.presentation.AdStateTrackerImpl
import com.draratix.android.sdk.presentation.PresentationController
import com.draratix.android.sdk.presentation.PresentationControllerImpl
import com.draratix.android.sdk.presentation.PresentationDelegator
import com.draratix.android.sdk.bidding.BiddingController
import com.draratix.android.sdk.om.OmSession
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.fullscreen.FullscreenEvent
import com.draratix.android.sdk.banner.BannerEvent
import com.draratix.android.sdk.overlay.OverlayEvent
import com.draratix.android.sdk.webview.WebViewEvent
import com.iab.omid.library.jungroup.adsession.Partner
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * Every ApplicationModule member used without a qualifier, such as fileWriter or
 * placementRepository, comes from applicationModule through delegation. Coroutines started with
 * launch run in the CoroutineScope taken from applicationModule.scope when the object is built.
 */
internal class DraraTixController constructor(
    context: Context,
    distributorId: String,
    userId: String,
    consentStatus: ConsentStatus,
    private val applicationModule: ApplicationModule = ApplicationModuleImpl(
        appContext = context.applicationContext,
        distributorId = distributorId,
        userId = userId,
        consentStatus = consentStatus
    )
) : ApplicationModule by applicationModule, Initializer, PlacementItem.Listener,
    PresentationDelegator, BiddingController,
    CoroutineScope by applicationModule.scope {

    private val biddingModule = applicationModule.biddingController
    /**
     * This is assigned only inside runInitialization, so calling showPlacement before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presentationController: PresentationController
    /**
     * This holds the core that was loaded, either read from disk or passed to runInitialization.
     */
    private lateinit var coreJS : String
    /**
     * The state is changed only through setState and is read only by getPlacement to decide
     * whether to log a warning.
     */
    private var state: DraraTixState = DraraTixState.NOT_INITIALIZED

    sealed class InitResult {
        object Failure : InitResult()
        object Success : InitResult()
        /**
         * Upgraded carries the controller returned by the initialization controller instead of
         * this one.
         */
        class Upgraded(val draraTixController: DraraTixController) : InitResult()
    }

    /**
     * If initialize answers Upgrade, the new controller is passed on. Any other answer falls back
     * to handleUpgrade, where only Update leads to Success, after its placements are loaded.
     */
    suspend fun initializeSdk(distributorId: String, timeout: Long): InitResult {
        return when (
            val result = initializationController.initialize(
                distributorId = distributorId,
                coreInitializer = this,
                consentStatus = consentStatus,
                timeout = timeout
            )
        ) {
            is InitializationResult.Upgrade -> InitResult.Upgraded(result.draraTixController)
            else -> when (
                // check whether there is an update / rollback
                val upgrade = initializationInteractor.handleUpgrade("Could not go to the new version")
            ) {
                is UpdateResult.Update -> {
                    // A JSONException here is only logged, so Success is still returned even when
                    // no placements were parsed.
                    loadPlacements(upgrade.placementsJson)
                    InitResult.Success
                }
                else -> InitResult.Failure
            }
        }
    }

    /**
     * Loads the core javascript (the given one, or the one stored on disk when null),
     * initializes the SDK with it and then checks for updates.
     * A given core javascript is written to disk once initialization completed.
     */
    suspend fun runInitialization(newCoreJs: String?) : InitResult {
        // Directories are prepared before fileWriter reads or writes the core below.
        fileHelper.prepareDirectories()

        setState(DraraTixState.INITIALIZING)
        // The presentationController is created before any early return, so it exists even when
        // initialization fails.
        presentationController = PresentationControllerImpl(
            applicationModule,
            distributorId,
            analyticsTracker,
            appContext,
            coreJsEngine,
            this,
            platformData,
            powerSaveModeController,
            threadAssert,
            scope = scope,
            adStateTracker = AdStateTrackerImpl()
        )
        fileWriter.prepare()

        if (newCoreJs == null) {
            // Only FileNotFoundException is caught here, so any other error from reading the core
            // propagates to the caller.
            try {
                coreJS = fileWriter.readCoreJs()
            } catch (e: FileNotFoundException) {
                DraraTixLog.e("Failed to find file exception: ${e.localizedMessage}")
                setState(
                    DraraTixState.INITIALIZATION_FAILED
                )
                return InitResult.Failure
            }
        } else {
            coreJS = newCoreJs
        }

        val loadSuccessful = coreJsEngine.load(coreJS)
        if (!loadSuccessful) {
            DraraTixLog.e("There was a failure loading the shared JS")
            setState(
                DraraTixState.INITIALIZATION_FAILED
            )
            return InitResult.Failure
        } else {
            DraraTixLog.d("Shared JS successfully loaded")
        }

        platformData.refresh(appContext)
        preloadSession.start(preloadManager)
        // The presentation controller is initialized on the main dispatcher, and this call
        // suspends until that finishes.
        withContext(Dispatchers.Main) {
            presentationController.initialize()
        }
        consentController.checkConsent()

        preloadController.injectJsReady()
        // A core loaded from disk may still be upgraded or rolled back by checkForUpdate. A newly
        // supplied core goes through performUpgrade, which treats Upgrade or Rollback as failure.
        // For example, runInitialization(null) returns Success when the update check answers
        // Update, but runInitialization(js) returns Failure when it answers Rollback.
        var result = if (newCoreJs == null) {
            checkForUpdate()
        } else {
            performUpgrade()
        }
        // Fail when uncaught javascript errors occurred during initialization, before a new core
        // could be stored.
        if (coreJsEngine.hasErrors()) {
            DraraTixLog.e("Uncaught errors detected while initializing.  Returning failure.")
            result = InitResult.Failure
        }
        if (result is InitResult.Failure) {
            setState(
                DraraTixState.INITIALIZATION_FAILED
            )
        } else {
            // Any result other than Failure, including Upgraded, marks initialization as complete.
            setState(
                DraraTixState.INITIALIZATION_COMPLETE
            )
            // The new core is saved only after it has loaded and initialized without errors. If
            // the write fails, the state returns to INITIALIZATION_FAILED after briefly being
            // complete.
            if (newCoreJs != null) {
                DraraTixLog.d("writeCoreJSToFile")
                val writeSuccessful = fileWriter.writeCoreJs(newCoreJs)
                if (!writeSuccessful) {
                    DraraTixLog.e("There was a failure storing the core to disk")
                    setState(DraraTixState.INITIALIZATION_FAILED)
                    return InitResult.Failure
                }
                DraraTixLog.d("Successfully save update.")
            }
        }

        return result
    }

    /**
     * Shuts down the preloading, notifies all placements and releases the SDK's resources.
     */
    suspend fun shutdown() {
        // The preload session is cleared and then closed on the IO dispatcher before the remaining
        // steps run.
        withContext(Dispatchers.IO) {
            preloadSession.clear()
            preloadSession.close()
        }
        // Placement events are emitted before the scope is cancelled, while the coroutines
        // collecting them may still be active.
        emitPlacementEvents()
        preferencesController.stopMonitoring()
        powerSaveModeController.disable()
        closeCoreJs()

        // The scope is cancelled last, so the steps above finish first. Coroutines launched later
        // by the report or show methods would start in a cancelled scope and not run their bodies.
        scope.cancel()
    }

    fun closeCoreJs() {
        coreJsEngine.close()
    }

    /**
     * The transition is logged and assigned with no check on which states may follow each other.
     */
    internal fun setState(newState: DraraTixState) {
        DraraTixLog.d("Initialization Status transitioning from $state to $newState")
        this.state = newState
    }

    override fun preparePlacement(placementName: String) {
        placementRepository.preparePlacement(placementName)
    }

    override fun activateOpenMeasurement(
        omSdkUrl: String,
        omPartnerName: String,
        omApiVersion: String
    ) {
        threadAssert.runningOnMainThread()

        // Activate
        val activated = try {
            // An IllegalArgumentException from this call counts as failed activation, which leaves
            // omSession null.
            com.iab.omid.library.jungroup.a.a(appContext)
            true
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Open Measurement SDK failed to activate with exception: ${e.localizedMessage}")
            false
        }

        var openMeasurement: OmSession? = null
        if (activated) {
            // Get partner name and version
            val partner = try {
                // An IllegalArgumentException from either call or from building the Partner clears
                // omSession and returns early without creating a session.
                com.iab.omid.library.jungroup.d.c.a(omPartnerName, "Name is null or empty")
                com.iab.omid.library.jungroup.d.c.a(omApiVersion, "Version is null or empty")
                Partner(omPartnerName, omApiVersion)
            } catch (e: IllegalArgumentException) {
                DraraTixLog.e("Error creating Open Measurement Partner with error: ${e.localizedMessage}")
                applicationModule.omSession = null
                return
            }
            val session = OmSession(
                partner = partner,
                networkController = networkController,
                threadAssert = threadAssert,
                omSdkUrl = omSdkUrl,
                context = appContext,
                scope = scope,
                ioDispatcher = Dispatchers.IO
            )
            // The session is launched before it is published on applicationModule.
            session.launch()
            openMeasurement = session
        } else {
            DraraTixLog.e("Open Measurement SDK failed to activate")
        }

        // This stores the launched session, or null when activation failed.
        applicationModule.omSession = openMeasurement
    }

    override fun getBidToken(): String = biddingModule.getBidToken()

    suspend fun loadPlacements(placementsJson: String) {
        try {
            // This controller is passed as the listener for the loaded placements. A parsing
            // failure is only logged, leaving the repository as loadPlacements left it.
            placementRepository.loadPlacements(placementsJson, this)
        } catch (e : JSONException) {
            DraraTixLog.e("Exception parsing placements")
        }
    }

    /**
     * An Upgrade answer re-enters initializeSdk with the distributorId and timeout it supplies. A
     * Rollback answer defers to checkInitialization, which can only yield Upgraded or Failure.
     */
    suspend fun checkForUpdate(): InitResult {
        return when (
            val upgrade = initializationInteractor.checkForUpdate(
                this@DraraTixController,
                VastDataRequest(platformData, preloadedVastData)
            )
        ) {
            is UpdateResult.Upgrade -> {
                initializeSdk(upgrade.distributorId, upgrade.timeout)
            }
            is UpdateResult.Rollback -> {
                checkInitialization()
            }
            is UpdateResult.Update -> {
                loadPlacements(upgrade.placementsJson)
                InitResult.Success
            }
            is UpdateResult.Failure -> {
                InitResult.Failure
            }
        }
    }

    override fun validateBidResponse(placementName: String, bidResponseData: String): Boolean =
        biddingModule.validateBidResponse(placementName, bidResponseData)

    override fun hasPlacement(placementName: String) : Boolean {
        return placementRepository.hasPlacement(placementName)
    }

    /**
     * This runs only for a newly supplied core, where only an Update answer is accepted. Upgrade,
     * Rollback and Failure are each logged and turned into Failure so the new core is not saved.
     */
    suspend fun performUpgrade(): InitResult {
        return when (
            val upgrade = initializationInteractor.checkForUpdate(
                this@DraraTixController,
                VastDataRequest(platformData, preloadedVastData)
            )
        ) {
            is UpdateResult.Upgrade -> {
                DraraTixLog.e("Upgrade called during upgrade.")
                InitResult.Failure
            }
            is UpdateResult.Rollback -> {
                DraraTixLog.e("Rollback called during upgrade.")
                InitResult.Failure
            }
            is UpdateResult.Update -> {
                loadPlacements(upgrade.placementsJson)
                InitResult.Success
            }
            is UpdateResult.Failure -> {
                DraraTixLog.e("Initialization failed during upgrade.")
                InitResult.Failure
            }
        }
    }

    override fun reportSharing(sharingEndpoint: String) {
        // The report is sent asynchronously and this method returns at once. The same pattern is
        // used for reportCompletion and reportDurationUpdate.
        launch {
            analyticsService.reportSharing(sharingEndpoint)
        }
    }

    /**
     * For every placement in the repository, Shown is emitted on its banner, overlay, web view and
     * fullscreen flows in that order. Each cast assumes the eventBus returns a MutableSharedFlow,
     * and emit can suspend while subscribers are slow.
     */
    suspend fun emitPlacementEvents() {
        placementRepository.placements.forEach { placement ->
            (eventBus.bannerEvents(placement.id) as MutableSharedFlow<BannerEvent>)
                .emit(BannerEvent.Shown)
            (eventBus.overlayEvents(placement.id) as MutableSharedFlow<OverlayEvent>)
                .emit(OverlayEvent.Shown)
            (eventBus.webViewEvents(placement.id) as MutableSharedFlow<WebViewEvent>)
                .emit(WebViewEvent.Shown)
            (eventBus.fullscreenEvents(placement.id) as MutableSharedFlow<FullscreenEvent>)
                .emit(FullscreenEvent.Shown)
        }

    }

    override fun reportCompletion(completionEndpoint: String) {
        launch {
            analyticsService.reportCompletion(completionEndpoint)
        }
    }

    override fun reportDurationUpdate(durationUpdateEndpoint: String) {
        launch {
            analyticsService.reportDurationUpdate(durationUpdateEndpoint)
        }
    }

    suspend fun checkInitialization(): InitResult {
        // Any answer other than Upgrade, including success, becomes Failure here.
        return when (
            val initResult = initializationController.checkInitialization(
                coreInitializer = this@DraraTixController,
                consentStatus = consentStatus,
            )
        ) {
            is InitializationResult.Upgrade -> InitResult.Upgraded(initResult.draraTixController)
            else -> InitResult.Failure
        }
    }

    override fun showPlacement(placementName: String) {
        // The cast requires the repository to return a PlacementItem and throws ClassCastException
        // otherwise. getPlacement may also log a warning when initialization is not complete.
        val placement = getPlacement(placementName) as PlacementItem

        launch {
            presentationController.showPlacement(placement)
        }
    }

    override fun getPlacement(placementName: String): Placement {
        // An uninitialized SDK only causes a warning. The lookup is still delegated to the
        // repository.
        if (state != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.w("DraraTix is not initialized.  Please call DraraTix.initialize and wait for DraraTixInitializationListener.setInitializationComplete to proceed")
        }
        return placementRepository.getPlacement(placementName)
    }
}
