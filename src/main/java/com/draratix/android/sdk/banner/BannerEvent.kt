/*
 * Banner events that EventBus carries per placement; Shown is the one case.
 */
package com.draratix.android.sdk.banner

internal sealed class BannerEvent {
    object Shown : BannerEvent()
}
