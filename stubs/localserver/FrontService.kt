// Stand-in for the web front's host (store.example and its beta and preprod twins) and for the summary pages of
// delivery.example, joined to the local server, which serves them over HTTPS on port 443 of the loopback address that
// the JVM's hosts file gives those names (tools/LocalHosts.java writes the hosts file and the certificate).
package localserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves on [server]:
 * - HEAD and GET `/std/v3/dist.zip`: the web front of [front] as a zip, with `env.js` giving the page its phenix_url
 *   (`https://<host asked>/`, this same server); the ETag is the zip's digest, so it changes when the content does;
 * - GET `/issues`: the issues of the server, as the front lists them (a paid one with its price and offer);
 * - GET `/services/fidji/<appId>/anonymous/webview/toc-basic/<puc>/<issueId>`: the summary page of an issue, from the
 *   table of contents in its .dly; 404 for an unknown issue or one without articles.
 */
class FrontService(private val server: LocalServer, private val front: File = File("stubs/front")) {

    init {
        server.handle("/std/v3/dist.zip", ::serveDist)
        server.handle("/issues", ::serveIssues)
        server.handle("/services/fidji/", ::serveSummary)
    }

    /** The front as served to [host], and its ETag. */
    private fun dist(host: String): Pair<ByteArray, String> {
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                val env = "window.env = " + JSONObject().put("phenix_url", "https://$host/") + ";\n"
                (front.walkTopDown().filter { it.isFile }.map { it.relativeTo(front).invariantSeparatorsPath to it.readBytes() }
                    + ("env.js" to env.toByteArray())).sortedBy { it.first }.forEach { (name, bytes) ->
                    // A fixed time: the same content makes the same zip, hence the same ETag
                    zip.putNextEntry(ZipEntry(name).apply { time = 0 })
                    zip.write(bytes)
                }
            }
        }.toByteArray()
        return zip to MessageDigest.getInstance("SHA-256").digest(zip).take(16).joinToString("") { "%02x".format(it) }
    }

    private fun serveDist(exchange: HttpExchange) {
        val (zip, etag) = dist(exchange.requestHeaders.getFirst("Host")?.substringBefore(':') ?: "store.example")
        exchange.responseHeaders.add("ETag", "\"$etag\"")
        if (exchange.requestMethod == "HEAD") {
            exchange.responseHeaders.add("Content-Type", "application/zip")
            exchange.responseHeaders.add("Content-Length", zip.size.toString())
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        } else {
            server.reply(exchange, 200, zip, "application/zip")
        }
    }

    private fun serveIssues(exchange: HttpExchange) {
        val base = "https://" + (exchange.requestHeaders.getFirst("Host") ?: "store.example") + "/"
        val issues = JSONArray()
        server.issues.entries.sortedBy { it.key }.forEach { (id, issue) ->
            val number = id.toIntOrNull() ?: 0
            val properties = Properties().apply { entry(issue.dly.inputStream(), "dly.properties")?.let { load(it.inputStream().reader()) } }
            val json = JSONObject().put("issue_id", id.toIntOrNull() ?: id).put("number", number)
                .put("issue_title", properties.getProperty("uid", id)).put("publication_title", "Local store")
                .put("display_date", SimpleDateFormat("yyyy-MM-dd").format(Date(issue.dly.lastModified())))
                .put("cover_url", "${base}covers/$id").put("free", issue.free)
            if (!issue.free) {
                json.put("price", JSONObject().put("google_product_id", "issue_$id"))
                    .put("offers", JSONArray().put(JSONObject().put("offer_id", number).put("type", "unit_purchase").put("restorable", true)))
            }
            issues.put(json)
        }
        server.reply(exchange, 200, issues.toString().toByteArray(), "application/json")
    }

    private fun serveSummary(exchange: HttpExchange) {
        val issueId = SUMMARY_PATH.matchEntire(exchange.requestURI.path)?.groupValues?.get(1)
        val toc = issueId?.let { server.issues[it] }?.let { entry(it.dly.inputStream(), "xmlcontentv3.dat") }?.let { entry(it.inputStream(), "toc.json") }
        if (toc == null) {
            server.reply(exchange, 404, "No summary for issue $issueId".toByteArray(), "text/plain")
            return
        }
        val items = JSONObject(toc.decodeToString()).getJSONArray("entities").let { entities ->
            (0 until entities.length()).joinToString("\n") { i ->
                val entity = entities.getJSONObject(i)
                "<li>${entity.optString("section").html()}: ${entity.optString("title").html()}" +
                    " (p. ${entity.optJSONArray("pdfPages")?.opt(0) ?: "-"})</li>"
            }
        }
        val page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Summary</title></head><body>\n" +
            "<h1>Issue $issueId</h1>\n<ul>\n$items\n</ul>\n<button onclick=\"android_interface.closeHelp()\">Close</button>\n</body></html>\n"
        server.reply(exchange, 200, page.toByteArray(), "text/html; charset=utf-8")
    }

    private fun String.html() = replace("&", "&amp;").replace("<", "&lt;")

    /** The bytes of entry [name] of the [zip], null when it has none. */
    private fun entry(zip: InputStream, name: String): ByteArray? {
        ZipInputStream(zip).use { input ->
            while (true) {
                val entry = input.nextEntry ?: return null
                if (entry.name == name) return input.readBytes()
            }
        }
    }

    companion object {
        private val SUMMARY_PATH = Regex("/services/fidji/\\d+/anonymous/webview/toc-basic/\\d+/(\\d+)")

        /**
         * An HTTPS server on port 443 of the address the JVM's hosts file gives store.example, with the certificate of
         * the JVM's trust store (one PKCS12 file holds it and its key).
         */
        fun httpsServer(): HttpsServer {
            val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
            val store = KeyStore.getInstance("PKCS12")
            File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { store.load(it, password) }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password) }
            // The first provider's TLS: under Robolectric, Conscrypt (the JDK's own fails once Conscrypt is first)
            val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
            val address = InetSocketAddress(InetAddress.getByName("store.example"), 443)
            return HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
        }
    }
}
