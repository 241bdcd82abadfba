/*
 * Logs under one tag, logs an error without throwing when the caller is found off the main thread,
 * and converts dp to pixels with the display density.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import android.os.Looper
import android.util.Log
import kotlin.math.roundToInt

internal object DraraTixLog {
    private const val TAG = "DraraTix"

    fun d(message: String) { Log.d(TAG, message) }

    fun w(message: String) { Log.w(TAG, message) }

    fun e(message: String) { Log.e(TAG, message) }
}

internal class ThreadAssert {
    fun runningOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DraraTixLog.e("Expected the main thread, not ${Thread.currentThread().name}")
        }
    }
}

internal object DisplayUtils {
    /**
     * With a density of 2.0, 56 dp becomes 112 px; with no context, a density of 1 is used and 56
     * dp stays 56 px.
     */
    fun dpToPx(dp: Int, context: Context?): Int =
        (dp * (context?.resources?.displayMetrics?.density ?: 1f)).roundToInt()
}
