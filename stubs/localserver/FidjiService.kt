// Stand-in for the Fidji purchase service, joined to the local server: it records the store receipts
// the app sends against the token that sent them, so the document server serves the bought issues
// to that token. It never checks a receipt with Google.
package localserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler

/**
 * Answers the POSTs `…/store/<store>/purchase/google/offer/<offer>` and `…/restore` under the
 * app's service url, and hands every other request to [next]. The token is the x-user-token or
 * x-anonymous-token header. Error bodies are `{"error":{"code":…,"message":…}}`; 10424 means the
 * receipt was already recorded for this token.
 */
class FidjiService(private val server: LocalServer, private val next: HttpHandler) : HttpHandler {

    /** A receipt's purchase token → the token that owns it and the issue it bought. */
    private val receipts = HashMap<String, Pair<String, String?>>()

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val isPurchase = PURCHASE_PATH.containsMatchIn(path)
        if (exchange.requestMethod != "POST" || !isPurchase && !path.endsWith("/restore")) return next.handle(exchange)
        val (status, body) = answer(isPurchase, exchange.token(), exchange.requestBody.readBytes().decodeToString())
        server.reply(exchange, status, body.toByteArray())
    }

    @Synchronized
    private fun answer(isPurchase: Boolean, token: String?, body: String): Pair<Int, String> {
        if (token == null) return 401 to "{}"
        val request = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: return 400 to "{}"
        val receipt = runCatching {
            JsonParser.parseString(request.get("receipt").asString).asJsonObject.get("purchaseToken").asString
        }.getOrNull() ?: return error(10400, "Malformed receipt")
        val known = receipts[receipt]
        val issue = if (isPurchase) {
            // A receipt of another token is refused: the app then asks for a restore.
            if (known != null) return if (known.first == token) error(10424, "Purchase already recorded") else 403 to "{}"
            request.get("issue_id")?.asString
        } else {
            known ?: return error(10404, "Unknown receipt")
            known.second
        }
        receipts[receipt] = token to issue
        issue?.let { server.addPurchase(token, it) }
        return 200 to JsonObject().apply { addProperty("issue_id", issue) }.toString()
    }

    private fun error(code: Int, message: String): Pair<Int, String> {
        val error = JsonObject().apply { addProperty("code", code); addProperty("message", message) }
        return 200 to JsonObject().apply { add("error", error) }.toString()
    }

    private companion object {
        val PURCHASE_PATH = Regex("/store/[^/]+/purchase/google/offer/[^/]+$")
    }
}
