/*
 * Robolectric tests of the DraraTix SDK against a local ad server that each test instance starts
 * on the configured URL's port. A test either goes through the DraraTix facade with a recording
 * listener, or builds a DraraTixController and runs its initialization with a chosen core script.
 * Results are read from the log lines Robolectric captures, from the requests the server records
 * as path and body, and from the stored core file. Screens that show() starts are built from the
 * recorded intent, and their header fragment is inspected.
 */
package com.draratix.android.sdk

import android.content.Context
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.PowerManager
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.draratix.android.R
import com.draratix.android.sdk.banner.BannerEvent
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.fullscreen.FullscreenEvent
import com.draratix.android.sdk.header.WebTrafficActivity
import com.draratix.android.sdk.header.WebTrafficHeaderFragment
import com.draratix.android.sdk.overlay.OverlayEvent
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.webview.WebViewEvent
import java.io.File
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import server.AdServer

@RunWith(RobolectricTestRunner::class)
class DraraTixTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started at construction and stopped after each test, because the next test binds the same
     * port.
     */
    private val server = AdServer(app.getString(R.string.draratix_server_url)).apply { start() }
    /**
     * The same file the server answers to initialize, so it is what a downloaded core must equal.
     */
    private val coreJs = File("stubs/server/core.js").readText()
    private val storedCore = File(app.filesDir, "draratix/core.js")

    @After
    fun stopServer() = server.stop()

    /** Runs a call on the main dispatcher, as the SDK does. */
    private fun <T> await(block: suspend () -> T): T {
        // The main dispatcher runs on the main looper, so idling completes the call; await then
        // returns its value or rethrows its exception.
        val result = CoroutineScope(Dispatchers.Main).async { block() }
        idleUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    private fun initialize(): List<String> {
        val heard = mutableListOf<String>()
        DraraTix.initialize(app, "distributor-1", "user-1", ConsentStatus.GIVEN, listener(heard::add))
        idleUntil { heard.isNotEmpty() }
        return heard
    }

    /** Initializes a controller with the given core, as an upgrade does. */
    private fun controller(core: String? = coreJs) = DraraTixController(app, "distributor-1", "user-1", ConsentStatus.GIVEN)
        .also { await { it.runInitialization(core) } }

    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    /**
     * The last word of the newest log message that contains "transitioning", compared with state
     * names such as INITIALIZATION_COMPLETE.
     */
    private fun lastState() = ShadowLog.getLogs().last { "transitioning" in it.msg }.msg.substringAfterLast(' ')

    /**
     * Entries start with the path, so a prefix picks out endpoints; for example, "report" matches
     * all three report paths.
     */
    private fun requests(prefix: String) = server.requests.filter { it.startsWith(prefix) }

    private fun prepare(controller: DraraTixController) = controller.getPlacement("interstitial").apply {
        prepare()
        // Preparing loads the ad asynchronously; the wait ends once any placement's data is
        // stored.
        idleUntil { controller.preloadedVastData.isNotEmpty() }
    }

    /** Prepares and shows the placement, and opens the screen that it asks for. */
    private fun show(controller: DraraTixController): ActivityController<WebTrafficActivity> {
        prepare(controller).show()
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        // peek waits without taking the intent, and nextStartedActivity then takes it to build the
        // activity.
        return Robolectric.buildActivity(WebTrafficActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    private val ActivityController<WebTrafficActivity>.header
        get() = get().supportFragmentManager.fragments.single() as WebTrafficHeaderFragment

    @Test
    fun firstStartLoadsAndStoresTheServersCore() {
        // With nothing stored, the core comes from the server and is kept under filesDir.
        assertEquals(listOf("setInitializationComplete()"), initialize())
        assertEquals("INITIALIZATION_COMPLETE", lastState())
        assertEquals(coreJs, storedCore.readText())
        // Only the upgraded controller loaded placements.
        assertTrue(DraraTix.hasPlacement("interstitial"))
    }

    @Test
    fun laterStartFollowsTheUpdateAnswer() {
        storedCore.parentFile!!.mkdirs()
        storedCore.writeText(coreJs)
        // Pairs each update answer with the initialize requests it causes, written as
        // distributorId and rollback flag: none for update, the upgraded distributor for upgrade,
        // and the own distributor with rollback set for rollback.
        for ((answer, cores) in listOf("update" to "[]", "upgrade" to "[upgraded false]", "rollback" to "[distributor-1 true]")) {
            server.nextUpdate = answer
            // The server goes back to "update" after one other answer; clearing keeps each round's
            // requests apart.
            server.requests.clear()
            assertEquals(listOf("setInitializationComplete()"), initialize())
            assertTrue(DraraTix.hasPlacement("interstitial"))
            // Each request body is the JSON that follows the path and a space.
            assertEquals(cores, requests("initialize").map {
                JSONObject(it.substringAfter(' ')).run { "${getString("distributorId")} ${getBoolean("rollback")}" }
            }.toString())
        }
    }

    @Test
    fun failedInitializationNeverStoresItsCore() {
        // No stored core, a core that fails to load, a core that throws while initializing.
        for (core in listOf(null, "function (", "var noFunctions = true;")) {
            controller(core)
            assertEquals("INITIALIZATION_FAILED", lastState())
        }
        assertFalse(storedCore.exists())
        // With no core stored and no server reachable, the facade reports failure to its listener.
        server.stop()
        assertEquals(listOf("setInitializationFailed()"), initialize())
    }

    @Test
    fun placementsComeFromTheUpdateAndMalformedOnesAreIgnored() {
        val controller = controller()
        // Text that is not JSON is logged and adds no placement.
        await { controller.loadPlacements("not json") }
        assertTrue(logged("Exception parsing placements"))
        assertFalse(controller.hasPlacement("banner"))
        prepare(controller)
        // The preloaded data keeps the title's markup, while the header later shows "Visit our
        // partners" without tags.
        assertEquals("<b>Visit</b> our partners", JSONObject(controller.preloadedVastData["interstitial"]!!).getString("title"))
        assertFalse(logged("not initialized"))
        // The warning was checked absent first, so it can only come from getPlacement while
        // INITIALIZING.
        controller.setState(DraraTixState.INITIALIZING)
        controller.getPlacement("interstitial")
        assertTrue(logged("not initialized"))
    }

    @Test
    fun bidTokenNamesDistributorUserAndDeviceAndResponsesAreChecked() {
        val controller = controller()
        // The token is Base64, without line wraps, of a JSON object that names the distributor,
        // the user and the device model.
        val token = JSONObject(String(Base64.decode(controller.getBidToken(), Base64.NO_WRAP)))
        assertEquals("distributor-1 user-1 ${Build.MODEL}",
            token.run { "${getString("distributorId")} ${getString("userId")} ${getJSONObject("device").getString("model")}" })
        // A response passes only if its placement matches the requested one and that placement is
        // known. Banner matches itself yet fails, and text that is not JSON fails without
        // throwing.
        assertTrue(controller.validateBidResponse("interstitial", """{"placement":"interstitial"}"""))
        assertFalse(controller.validateBidResponse("interstitial", """{"placement":"banner"}"""))
        assertFalse(controller.validateBidResponse("banner", """{"placement":"banner"}"""))
        assertFalse(controller.validateBidResponse("interstitial", "not json"))
    }

    @Test
    fun reportsReachTheirEndpointUntilShutdown() {
        val controller = controller()
        controller.reportSharing("report/sharing")
        controller.reportCompletion("report/completion")
        controller.reportDurationUpdate("report/duration")
        // Reports go out asynchronously with empty bodies, so each recorded entry ends in a space.
        idleUntil { requests("report").size == 3 }
        assertEquals(setOf("report/sharing ", "report/completion ", "report/duration "), requests("report").toSet())
        await { controller.shutdown() }
        // After shutdown a report sends nothing; one looper pass later the count is still three.
        controller.reportCompletion("report/completion")
        idleUntil { true }
        assertEquals(3, requests("report").size)
    }

    @Test
    fun openMeasurementStartsFromTheUpdateAndNeedsAPartner() {
        val controller = controller()
        // The OM script arrives after initialization, and no off-main-thread error is logged while
        // it is set up.
        idleUntil { controller.omSession?.omSdkScript != null }
        assertFalse(logged("Expected the main thread"))
        // An empty second argument leaves no OM session, even though one existed before the call.
        controller.activateOpenMeasurement("om.js", "", "1.0.0")
        assertNull(controller.omSession)
    }

    @Test
    fun theCoreHearsTheDeviceUntilShutdownReleasesEverything() {
        val controller = controller()
        // Both the preference write and the power save change are read back from the core's
        // globals once prepare has finished.
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit().putInt("IABTCF_gdprApplies", 1).commit()
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        app.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        prepare(controller)
        assertEquals("GIVEN true IABTCF_gdprApplies true",
            controller.coreJsEngine.evaluate("[consentStatus, ready, changedPreferences, powerSaveMode].join(' ')"))

        await { controller.shutdown() }
        assertTrue(controller.preloadedVastData.isEmpty())
        // first() suspends until a flow emits, so each entry is the first event that flow yields
        // for id "1".
        assertEquals(listOf(BannerEvent.Shown, OverlayEvent.Shown, WebViewEvent.Shown, FullscreenEvent.Shown), await {
            controller.eventBus.run { listOf(bannerEvents("1"), overlayEvents("1"), webViewEvents("1"), fullscreenEvents("1")).map { it.first() } }
        })
        assertTrue(shadowOf(app).registeredReceivers.isEmpty())
        // The engine still evaluates, but its ready global is gone.
        assertNull(controller.coreJsEngine.evaluate("ready"))
        assertFalse(controller.scope.isActive)
    }

    @Test
    fun showOpensTheScreenWithTheAdOneAtATime() {
        val controller = controller()
        assertEquals("Visit our partners", show(controller).header.titleTextView.text.toString())
        // A second show while the screen is open only logs; no screen is started.
        controller.getPlacement("interstitial").show()
        idleUntil { logged("is showing") }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun headerShowsTheAdAndTakesEverySetting() {
        val screen = show(controller())
        val header = screen.header
        // Values from the ad: a 30 s countdown, a white current dot, a gray next dot and a dark
        // header background.
        assertEquals("Reward in 30s", header.countDownText.text.toString())
        assertEquals(listOf(Color.WHITE, Color.GRAY, 0xFF212121.toInt()), listOf(header.pageCountIndicator.getChildAt(0),
            header.pageCountIndicator.getChildAt(1), header.headerContainer).map { (it.background as ColorDrawable).color })
        assertEquals(listOf(0xFF1565C0.toInt(), Color.WHITE).map { PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN) },
            listOf(header.nextButton.background.colorFilter, header.closeButton.drawable.colorFilter))
        assertEquals(listOf(96, 56).map { DisplayUtils.dpToPx(it, screen.get()) },
            listOf(header.nextButton.minimumWidth, header.headerContainer.minimumHeight))
        header.disableCloseButton()
        header.showProgressSpinner(Color.RED)
        header.hideCountDown()
        header.hidePageCount()
        // Close is disabled and the spinner shown; the countdown leaves the layout, while the page
        // count is hidden but keeps its space.
        assertEquals(listOf(false, View.VISIBLE, View.GONE, View.INVISIBLE), listOf(header.closeButton.isEnabled,
            header.spinner.visibility, header.countDownText.visibility, header.pageCountIndicator.visibility))
    }

    @Test
    fun nextFinishAndCloseDriveTheScreen() {
        val controller = controller()
        val screen = show(controller)
        val header = screen.header
        header.nextButton.performClick()
        // Next is swapped for finish, and the second page dot turns white.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(header.nextButton, header.finishButton).map { it.visibility })
        assertEquals(Color.WHITE, (header.pageCountIndicator.getChildAt(1).background as ColorDrawable).color)
        // The web view is the second child of the container two levels above the header view, and
        // it has loaded page 2 from the server.
        val webView = (header.view!!.parent.parent as ViewGroup).getChildAt(1) as WebView
        assertEquals("${app.getString(R.string.draratix_server_url)}page/2", shadowOf(webView).lastLoadedUrl)
        header.finishButton.performClick()
        idleUntil { requests("report/completion").isNotEmpty() }
        assertTrue(screen.get().isFinishing)
        // The first screen is destroyed before the next show, which then opens a second screen.
        screen.destroy()

        val closed = show(controller)
        closed.header.closeButton.performClick()
        assertTrue(closed.get().isFinishing)
    }
}
