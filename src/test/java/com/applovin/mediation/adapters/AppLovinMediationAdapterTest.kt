/*
 * Robolectric tests of the MAX adapter's interstitial and app open loads, as MREC views and as
 * native ads. The AppLovin services here answer on the main looper, with no fill for an empty zone
 * id and an ad for any other. Each listener records every call it gets and tags it with the id of
 * the ad then in the adapter's view, so the recorded list shows the order of rendering and
 * callbacks.
 */
package com.applovin.mediation.adapters

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinErrorCodes
import com.applovin.sdk.AppLovinSdk
import com.draratix.android.sdk.listener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLovinMediationAdapterTest {
    /**
     * Each test gets its own instance and so a fresh SDK, whose ad service numbers ads from 1; the
     * first two MREC ads therefore have ids 1 and 2.
     */
    private val adapter = AppLovinMediationAdapter(AppLovinSdk(), RuntimeEnvironment.getApplication())
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    private val noFill = MaxAdapterError.NO_FILL

    /** Loads and uses an interstitial, then an app open ad; calls note the ad rendered in the view. */
    private fun loadBoth(zoneId: String, native: Boolean, use: () -> Unit) {
        val parameters = MaxAdapterResponseParameters(zoneId, Bundle().apply { putBoolean("is_native", native) })
        // Appends the id of the ad now in the loaded view, such as " 1". Nothing is appended for a
        // failed load or a native ad.
        val note: (String) -> Unit = { calls += it + (adapter.loadedAdView?.ad?.let { ad -> " ${ad.adIdNumber}" } ?: "") }
        adapter.loadInterstitialAd(parameters, host, listener(note))
        // Idling delivers the posted load answer before use() runs.
        shadowOf(Looper.getMainLooper()).idle()
        use()
        adapter.loadAppOpenAd(parameters, host, listener(note))
        shadowOf(Looper.getMainLooper()).idle()
        use()
    }

    @Test
    fun mrecAdIsRenderedBeforeItsLoadAndReportsClickAndHideWithItsId() {
        // An empty zone id fails both loads and uses up no ad id.
        loadBoth("", false) {}
        loadBoth("zone", false) {
            host.setContentView(adapter.loadedAdView)
            adapter.loadedAdView.performClick()
            // Replacing the content detaches the ad view, which reports the ad as hidden.
            host.setContentView(View(host))
        }
        assertEquals(listOf("onInterstitialAdLoadFailed($noFill)", "onAppOpenAdLoadFailed($noFill)",
            "onInterstitialAdLoaded() 1", "onInterstitialAdClicked(Bundle[{ad_id=1}]) 1", "onInterstitialAdHidden(Bundle[{ad_id=1}]) 1",
            "onAppOpenAdLoaded() 2", "onAppOpenAdClicked(Bundle[{ad_id=2}]) 2", "onAppOpenAdHidden(Bundle[{ad_id=2}]) 2"), calls)
    }

    @Test
    fun nativeAdIsStoredWithTheListenerForItsClicks() {
        loadBoth("", true) {}
        loadBoth("zone", true) { (adapter.loadedNativeAd as AppLovinNativeAdImpl).performClick() }
        assertEquals(listOf("onInterstitialAdLoadFailed($noFill)", "onAppOpenAdLoadFailed($noFill)",
            "onInterstitialAdLoaded()", "onInterstitialAdClicked()", "onAppOpenAdLoaded()", "onAppOpenAdClicked()"), calls)
    }

    @Test
    fun sdkErrorsMapToMaxErrorsAndANullAdHasNoExtraInfo() {
        // Known codes map to the shared MAX instances. An unknown code such as 500 becomes an
        // unspecified error that keeps 500 as its third-party code, so the two errors are compared
        // as text.
        assertSame(noFill, AppLovinMediationAdapter.toMaxError(AppLovinErrorCodes.NO_FILL))
        assertSame(MaxAdapterError.TIMEOUT, AppLovinMediationAdapter.toMaxError(AppLovinErrorCodes.FETCH_AD_TIMEOUT))
        assertSame(MaxAdapterError.NO_CONNECTION, AppLovinMediationAdapter.toMaxError(AppLovinErrorCodes.NO_NETWORK))
        assertEquals(MaxAdapterError(MaxAdapterError.UNSPECIFIED.code, 500).toString(), AppLovinMediationAdapter.toMaxError(500).toString())
        assertNull(AppLovinMediationAdapter.getExtraInfo(null))
    }
}
