/*
 * A sealed type for web view events; Shown is an object that carries no data.
 */
package com.draratix.android.sdk.webview

internal sealed class WebViewEvent {
    object Shown : WebViewEvent()
}
