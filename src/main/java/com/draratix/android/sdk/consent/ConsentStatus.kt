/*
 * Passes the app's consent choice to the core javascript as a call with the enum's name, for
 * example setConsent('GIVEN').
 */
package com.draratix.android.sdk.consent

import com.draratix.android.sdk.core.CoreJsEngine

enum class ConsentStatus { GIVEN, DECLINED, UNKNOWN }

internal class ConsentController(
    private val consentStatus: ConsentStatus,
    private val coreJsEngine: CoreJsEngine
) {
    fun checkConsent() {
        coreJsEngine.evaluate("setConsent('${consentStatus.name}')")
    }
}
