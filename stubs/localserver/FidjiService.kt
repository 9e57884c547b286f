// Stand-in for the Fidji purchase service, part of the local server: it records the store receipts
// the app sends against the token that sent them, so the document server serves the bought
// issues to that token. It never checks a receipt with Google.
package localserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * [purchases] is the record shared with the document server: token → ids of the issues it owns.
 * Error bodies are `{"error":{"code":…,"message":…}}`; 10424 means the receipt was already
 * recorded for this token.
 */
class FidjiService(private val purchases: MutableMap<String, MutableSet<String>>) {

    class Answer(val status: Int, val body: String)

    /** A receipt's purchase token → the token that owns it and the issue it bought. */
    private val receipts = HashMap<String, Pair<String, String?>>()

    /**
     * Answers a POST under the app's service url: `…/store/<store>/purchase/google/offer/<offer>`
     * or `…/restore`. Null for any other path. [token] is the x-user-token or x-anonymous-token.
     */
    @Synchronized
    fun answer(path: String, token: String?, body: String): Answer? {
        val isPurchase = Regex("/store/[^/]+/purchase/google/offer/[^/]+$").containsMatchIn(path)
        if (!isPurchase && !path.endsWith("/restore")) return null
        if (token == null) return Answer(401, "{}")
        val request = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
            ?: return Answer(400, "{}")
        val receipt = runCatching {
            JsonParser.parseString(request.get("receipt").asString).asJsonObject.get("purchaseToken").asString
        }.getOrNull() ?: return error(10400, "Malformed receipt")
        val known = receipts[receipt]
        val issue = if (isPurchase) {
            // A receipt of another token is refused: the app then asks for a restore.
            if (known != null) return if (known.first == token) error(10424, "Purchase already recorded") else Answer(403, "{}")
            request.get("issue_id")?.asString
        } else {
            known ?: return error(10404, "Unknown receipt")
            known.second
        }
        receipts[receipt] = token to issue
        issue?.let { purchases.getOrPut(token) { HashSet() }.add(it) }
        return Answer(200, JsonObject().apply { addProperty("issue_id", issue) }.toString())
    }

    private fun error(code: Int, message: String): Answer {
        val error = JsonObject().apply { addProperty("code", code); addProperty("message", message) }
        return Answer(200, JsonObject().apply { add("error", error) }.toString())
    }
}
