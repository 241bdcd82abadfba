/*
 * Forwards two kinds of Android change notice to the core javascript: preference edits and
 * power-save mode switches. Each controller registers itself in its init block, so it listens from
 * construction until its unregister call.
 */
package com.draratix.android.sdk.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.PowerManager
import org.json.JSONObject

/** Forwards each change of the app's default preferences to the core until [stopMonitoring]. */
internal class PreferencesController(
    context: Context,
    private val coreJsEngine: CoreJsEngine
) : SharedPreferences.OnSharedPreferenceChangeListener {
    private val preferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    init {
        // SharedPreferences keeps its listeners only weakly, so forwarding lasts only while
        // something, here the module, holds this object.
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // JSONObject.quote turns the key into a quoted and escaped string literal, so a key
        // holding a quote mark cannot break the script.
        coreJsEngine.evaluate("onPreferenceChanged(${JSONObject.quote(key)})")
    }

    fun stopMonitoring() = preferences.unregisterOnSharedPreferenceChangeListener(this)
}

/** Forwards each change of the power-save mode to the core until [disable]. */
internal class PowerSaveModeController(
    private val context: Context,
    private val coreJsEngine: CoreJsEngine
) : BroadcastReceiver() {

    init {
        context.registerReceiver(this, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
    }

    override fun onReceive(context: Context, intent: Intent) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The mode is read from PowerManager when the notice arrives and passed as a javascript
        // boolean, for example onPowerSaveModeChanged(true).
        coreJsEngine.evaluate("onPowerSaveModeChanged(${powerManager.isPowerSaveMode})")
    }

    /**
     * A second call throws IllegalArgumentException, as the receiver is no longer registered.
     */
    fun disable() = context.unregisterReceiver(this)
}
