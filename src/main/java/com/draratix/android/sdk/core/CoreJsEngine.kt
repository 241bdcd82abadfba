package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog
import org.mozilla.javascript.Context
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Scriptable

/** Runs the core javascript in Rhino, for calls from any thread. */
internal class CoreJsEngine {
    private var scope: Scriptable? = null
    private var errors = 0

    @Synchronized
    fun load(js: String): Boolean {
        scope = enter { it.initStandardObjects() }
        return evaluate(js) != null
    }

    /**
     * Evaluates a script in the loaded core. An uncaught error is logged, counted for [hasErrors]
     * and gives null; with no core loaded nothing runs.
     */
    @Synchronized
    fun evaluate(script: String): String? {
        val scope = scope ?: return null
        return try {
            enter { Context.toString(it.evaluateString(scope, script, "core", 1, null)) }
        } catch (e: RhinoException) {
            DraraTixLog.e("Uncaught javascript error: ${e.details()}")
            errors++
            null
        }
    }

    fun hasErrors() = errors > 0

    @Synchronized
    fun close() {
        scope = null
    }

    private fun <T> enter(action: (Context) -> T): T {
        val context = Context.enter()
        // Interpreted: Android can't load the classes Rhino would compile.
        context.optimizationLevel = -1
        try {
            return action(context)
        } finally {
            Context.exit()
        }
    }
}
