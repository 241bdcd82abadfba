/*
 * Runs the SDK's HTTP calls on the IO dispatcher and returns the body text, or null when the
 * request fails. AnalyticsService sends its reports through these calls.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NetworkController(private val serverUrl: String) {

    /** Posts the body, or gets with none, at the endpoint relative to the server's URL; null on failure. */
    suspend fun request(endpoint: String, body: String? = null, timeout: Long = TIMEOUT): String? =
        withContext(Dispatchers.IO) {
            try {
                // A relative endpoint such as ad/main is resolved against serverUrl the way a link
                // is, so a malformed server URL or endpoint throws MalformedURLException, an
                // IOException, and gives null.
                val connection = URL(URL(serverUrl), endpoint).openConnection() as HttpURLConnection
                // Both timeouts are in milliseconds and apply separately, so the default 10_000
                // allows ten seconds to connect and ten more for each read.
                connection.connectTimeout = timeout.toInt()
                connection.readTimeout = timeout.toInt()
                if (body != null) {
                    // Enabling output makes HttpURLConnection send a POST; with no body the
                    // request stays a GET.
                    connection.doOutput = true
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                // For a status of 400 or above, reading inputStream throws an IOException, so
                // server errors give null too.
                connection.inputStream.bufferedReader().use { it.readText() }
            } catch (e: IOException) {
                DraraTixLog.e("Request to $endpoint failed: ${e.localizedMessage}")
                null
            }
        }

    companion object {
        const val TIMEOUT = 10_000L
    }
}

/**
 * Each report fetches its endpoint with a GET through request and returns the body, or null on
 * failure.
 */
internal class AnalyticsService(private val networkController: NetworkController) {
    suspend fun reportSharing(sharingEndpoint: String) = networkController.request(sharingEndpoint)

    suspend fun reportCompletion(completionEndpoint: String) = networkController.request(completionEndpoint)

    suspend fun reportDurationUpdate(durationUpdateEndpoint: String) =
        networkController.request(durationUpdateEndpoint)
}
