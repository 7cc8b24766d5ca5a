/*
 * Builds an ad record for the admin queue from a JSON object, reading each field by its key;
 * absent numbers become 0 and absent texts empty strings, with the author parsed as a nested
 * object.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

/** Inzerce v admin frontě. */
data class PaidAdAdmin(
    val id: Int,
    val title: String,
    val text: String,
    val images: List<String>,
    val status: String,
    val variableSymbol: String,
    val createdAt: String,
    val approvedAt: String?,
    val expiresAt: String?,
    val author: Author,
    val amount: Int,
) {
    companion object {
        /**
         * Throws JSONException if author is missing or not an object, since only that field is
         * read with getJSONObject.
         */
        fun from(o: JSONObject) = PaidAdAdmin(
            id = o.optInt("id"),
            title = o.optString("title"),
            text = o.optString("text"),
            images = o.stringList("images"),
            status = o.optString("status"),
            variableSymbol = o.optString("variableSymbol"),
            createdAt = o.optString("createdAt"),
            approvedAt = o.strOrNull("approvedAt"),
            expiresAt = o.strOrNull("expiresAt"),
            author = Author.from(o.getJSONObject("author")),
            amount = o.optInt("amount"),
        )
    }
}
