// Stand-in for the app's servers, run on this machine: the document server the page names as phenix_url (issues as .dly,
// covers), joined by the Fidji purchase stand-in and the web front's host. One JDK HTTP server on loopback.
package localserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * Serves, on [server] (plain HTTP on a free loopback port unless an HttpsServer is given):
 * - `GET /api/v1/app/<appId>/store/<storeId>?issue_id=<id>`: the .dly of the issue, to any token when it is free, else
 *   only to a token (header x-user-token or x-anonymous-token) with a purchase of it in [purchases]; 403 otherwise, 404
 *   for an unknown issue;
 * - `GET /covers/<id>/cover-medium.jpg`: a small JPEG generated for the issue (the page's cover_url is `covers/<id>`).
 * Other parts add their routes with [handle].
 */
class LocalServer(
    val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0),
) {

    class Issue(val dly: File, val free: Boolean)

    /** The issues served, by issue id. */
    val issues = ConcurrentHashMap<String, Issue>()

    /** The purchases synced with the Fidji stand-in: the issue ids bought, by token. */
    val purchases = ConcurrentHashMap<String, MutableSet<String>>()

    /** The server's base url, ending with "/": the page's phenix_url (over HTTPS, a name its certificate is for). */
    val url: String
        get() = if (server is com.sun.net.httpserver.HttpsServer) "https://store.example/"
            else "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        server.executor = Executors.newCachedThreadPool()
        handle("/api/v1/app/", FidjiService(this, ::serveStore))
        handle("/covers/", ::serveCover)
    }

    fun start(): LocalServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** Serves the requests under [path] with [handler]. */
    fun handle(path: String, handler: HttpHandler) {
        server.createContext(path, handler)
    }

    fun addIssue(issueId: String, dly: File, free: Boolean) {
        issues[issueId] = Issue(dly, free)
    }

    fun addPurchase(token: String, issueId: String) {
        purchases.getOrPut(token) { ConcurrentHashMap.newKeySet() }.add(issueId)
    }

    private fun serveStore(exchange: HttpExchange) {
        val issueId = exchange.requestURI.query?.split("&")
            ?.firstOrNull { it.startsWith("issue_id=") }?.substringAfter("=")
        val issue = issueId?.let { issues[it] }
        val token = exchange.token()
        when {
            !STORE_PATH.matches(exchange.requestURI.path) || issue == null ->
                reply(exchange, 404, "No issue $issueId".toByteArray())
            !issue.free && purchases[token]?.contains(issueId) != true ->
                reply(exchange, 403, "Issue $issueId is not purchased with this token".toByteArray())
            else -> reply(exchange, 200, issue.dly.readBytes())
        }
    }

    private fun serveCover(exchange: HttpExchange) {
        val issueId = COVER_PATH.matchEntire(exchange.requestURI.path)?.groupValues?.get(1)
        if (issueId == null || !issues.containsKey(issueId)) {
            reply(exchange, 404, "No cover".toByteArray())
            return
        }
        val image = BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(issueId.hashCode() or 0x404040)
            fillRect(0, 0, image.width, image.height)
            dispose()
        }
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
        reply(exchange, 200, jpeg, "image/jpeg")
    }

    /** Answers [code] with [body], of content [type] when given. */
    internal fun reply(exchange: HttpExchange, code: Int, body: ByteArray, type: String? = null) {
        type?.let { exchange.responseHeaders.add("Content-Type", it) }
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private companion object {
        val STORE_PATH = Regex("/api/v1/app/[^/]+/store/[^/]+")
        val COVER_PATH = Regex("/covers/([^/]+)/cover-medium\\.jpg")
    }
}

/** The token the app sends: its x-user-token or x-anonymous-token header. */
internal fun HttpExchange.token(): String? = requestHeaders.getFirst("x-user-token") ?: requestHeaders.getFirst("x-anonymous-token")
