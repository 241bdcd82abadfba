/*
 * Overlay events that EventBus carries per placement; Shown is the one case.
 */
package com.draratix.android.sdk.overlay

internal sealed class OverlayEvent {
    object Shown : OverlayEvent()
}
