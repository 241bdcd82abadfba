/*
 * A closed set of event values; its only case is the singleton Shown.
 */
package com.draratix.android.sdk.fullscreen

internal sealed class FullscreenEvent {
    object Shown : FullscreenEvent()
}
