package server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Stand-in for the ad SDK's server, which can't be had: it serves the files beside it, pages and
 * an OM script, takes reports, and records each request's path and body.
 */
class AdServer(serverUrl: String) {
    /** The type of the next update answer: "update", or once "upgrade" or "rollback". */
    @Volatile
    var nextUpdate = "update"
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("localhost", URL(serverUrl).port), 0)

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/")
            requests += "$path ${exchange.requestBody.bufferedReader().readText()}"
            val answer = when {
                path == "initialize" -> file("core.js")
                path == "update" && nextUpdate == "update" -> file("update.json")
                path == "update" -> """{"type":"$nextUpdate","distributorId":"upgraded","timeout":5000}"""
                    .also { nextUpdate = "update" }
                path.startsWith("ad/") -> JSONObject(file("ads.json"))
                    .optJSONObject(path.removePrefix("ad/"))?.toString()?.replace("{server}", serverUrl)
                path.startsWith("page/") -> "<html><body><h1>Page ${path.removePrefix("page/")}</h1></body></html>"
                path.startsWith("report/") -> "ok"
                path == "om.js" -> "var omSdkVersion = '1.0.0';"
                else -> null
            }?.toByteArray()
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, answer?.size?.toLong() ?: -1)
            answer?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun file(name: String) = File("stubs/server", name).readText()
}
