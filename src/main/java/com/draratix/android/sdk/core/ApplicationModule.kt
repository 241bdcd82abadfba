/*
 * Defines the container one controller is built on, and its default implementation, which creates
 * each collaborator once as a property. Several pieces are shared: one NetworkController serves
 * analytics, preloading, the interactor and the server URL. One CoreJsEngine receives the consent,
 * preload, preference and power-save calls. One map of preloaded ads is filled by PreloadSession
 * and read through the module. Properties initialize in declaration order, so each may use only
 * those declared above it.
 */
package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.R
import com.draratix.android.sdk.bidding.BiddingController
import com.draratix.android.sdk.bidding.BiddingControllerImpl
import com.draratix.android.sdk.consent.ConsentController
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.InitializationInteractor
import com.draratix.android.sdk.model.PlatformData
import com.draratix.android.sdk.om.OmSession
import com.draratix.android.sdk.placement.PlacementRepository
import com.draratix.android.sdk.utility.ThreadAssert
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal enum class DraraTixState {
    NOT_INITIALIZED, INITIALIZING, INITIALIZATION_FAILED, INITIALIZATION_COMPLETE
}

internal interface ApplicationModule {
    val appContext: Context
    val distributorId: String
    val userId: String
    val consentStatus: ConsentStatus
    val scope: CoroutineScope
    val biddingController: BiddingController
    val initializationController: InitializationController
    val initializationInteractor: InitializationInteractor
    val fileHelper: FileHelper
    val fileWriter: CoreFileWriter
    val coreJsEngine: CoreJsEngine
    val analyticsTracker: AnalyticsService
    val platformData: PlatformData
    val powerSaveModeController: PowerSaveModeController
    val threadAssert: ThreadAssert
    val preloadSession: PreloadSession
    val preloadManager: PreloadManager
    val consentController: ConsentController
    val preloadController: PreloadController
    val preferencesController: PreferencesController
    val networkController: NetworkController
    var omSession: OmSession?
    val placementRepository: PlacementRepository
    val eventBus: EventBus
    val analyticsService: AnalyticsService
    val preloadedVastData: MutableMap<String, String>
}

/** Creates everything one controller uses. Its coroutines run on the main thread. */
internal class ApplicationModuleImpl(
    override val appContext: Context,
    override val distributorId: String,
    override val userId: String,
    override val consentStatus: ConsentStatus
) : ApplicationModule {
    /**
     * SupervisorJob lets one child coroutine fail without cancelling the scope or its other
     * children.
     */
    override val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    override val networkController =
        NetworkController(appContext.getString(R.string.draratix_server_url))
    override val threadAssert = ThreadAssert()
    override val platformData = PlatformData()
    override val fileHelper = FileHelper(appContext)
    override val fileWriter = CoreFileWriter(fileHelper)
    override val coreJsEngine = CoreJsEngine()
    override val analyticsService = AnalyticsService(networkController)
    /**
     * One AnalyticsService object under two names, so both properties reach the same instance.
     */
    override val analyticsTracker = analyticsService
    /**
     * Keyed by placement name; PreloadSession stores fetched ads here and
     * PresentationControllerImpl reads them through the module.
     */
    override val preloadedVastData = ConcurrentHashMap<String, String>()
    override val preloadManager = PreloadManager(networkController)
    override val preloadSession = PreloadSession(scope, preloadedVastData)
    /**
     * Given the preload session so that preparing a placement starts its preload.
     */
    override val placementRepository = PlacementRepository(preloadSession)
    override val biddingController =
        BiddingControllerImpl(distributorId, userId, platformData, placementRepository)
    /**
     * Receives this while construction is still under way, so it must not read properties declared
     * below during its own construction; the shown class reads the module only inside
     * initializeCore.
     */
    override val initializationController = InitializationController(this)
    override val initializationInteractor = InitializationInteractor(networkController)
    override val consentController = ConsentController(consentStatus, coreJsEngine)
    override val preloadController = PreloadController(coreJsEngine)
    /**
     * Both controllers register with Android in their init blocks, so forwarding to the core
     * starts as soon as the module exists and lasts until stopMonitoring or disable.
     */
    override val preferencesController = PreferencesController(appContext, coreJsEngine)
    override val powerSaveModeController = PowerSaveModeController(appContext, coreJsEngine)
    /**
     * Stays null until something assigns a session; it is the only mutable property.
     */
    override var omSession: OmSession? = null
    override val eventBus = EventBus()
}
