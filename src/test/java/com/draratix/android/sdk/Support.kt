package com.draratix.android.sdk

import android.os.Looper
import java.lang.reflect.Proxy
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, where the SDK and the ad services answer, until done. */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("Timed out")
}

/** A listener of any interface that hands each call on as "method(arguments)". */
inline fun <reified T> listener(crossinline record: (String) -> Unit): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        record("${method.name}(${args?.joinToString() ?: ""})")
        null
    } as T
