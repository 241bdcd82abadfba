/*
 * A walk-through that runs as a Robolectric test, asserts nothing and prints what each step
 * returns. It starts the local ad server at the configured URL and initializes the SDK. It then
 * prepares and shows the interstitial placement, builds the screen that show asked for, and prints
 * the header and the paths the server received. After shutdown it loads interstitial and app open
 * ads through the MAX adapter, as MREC and as native, and prints every listener call.
 */
package com.draratix.android

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.AppLovinMediationAdapter
import com.applovin.sdk.AppLovinSdk
import com.draratix.android.sdk.DraraTix
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.header.WebTrafficActivity
import com.draratix.android.sdk.header.WebTrafficHeaderFragment
import com.draratix.android.sdk.idleUntil
import com.draratix.android.sdk.listener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AdServer

/** The start: the app and the MAX host, against the server stand-in, print what each job returned. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val server = AdServer(app.getString(R.string.draratix_server_url))
        server.start()
        val heard = mutableListOf<String>()
        DraraTix.initialize(app, "distributor-1", "user-1", ConsentStatus.GIVEN, listener(heard::add))
        // Initialization answers on the main looper; this waits for the listener's first call.
        idleUntil { heard.isNotEmpty() }
        println("initialize: $heard, hasPlacement: ${DraraTix.hasPlacement("interstitial")}")
        println("bid token: ${DraraTix.getBidToken()}")

        val placement = DraraTix.getPlacement("interstitial")
        placement.prepare()
        // The app shows the ad a little later.
        repeat(50) { Thread.sleep(10); idleUntil { true } }
        placement.show()
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        // Robolectric only records the started intent, so the screen is built from that intent
        // here.
        val screen = Robolectric.buildActivity(WebTrafficActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val header = screen.supportFragmentManager.fragments.single() as WebTrafficHeaderFragment
        println("screen: ${header.titleTextView.text}, ${header.pageCountIndicator.childCount} pages")
        // Each request is recorded as path, a space, then the body; only the path is kept here.
        println("server got: ${server.requests.map { it.substringBefore(' ') }}")
        DraraTix.shutdown()
        server.stop()

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = AppLovinMediationAdapter(AppLovinSdk(), app)
        for (native in listOf(false, true)) {
            val parameters = MaxAdapterResponseParameters("zone-1", Bundle().apply { putBoolean("is_native", native) })
            // A non-empty zone id makes the ad services answer with ads rather than no fill.
            adapter.loadInterstitialAd(parameters, host, listener { println("interstitial (native: $native): $it") })
            adapter.loadAppOpenAd(parameters, host, listener { println("app open (native: $native): $it") })
        }
        // One pass of the main looper delivers the posted load answers to the printing listeners.
        idleUntil { true }
    }
}
