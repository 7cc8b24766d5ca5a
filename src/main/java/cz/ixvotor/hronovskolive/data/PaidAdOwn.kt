/*
 * Builds the user's own ad from a JSON object using the same keys as the admin variant, but
 * without the author and amount fields.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

/** Moje inzerce. */
data class PaidAdOwn(
    val id: Int,
    val title: String,
    val text: String,
    val images: List<String>,
    val status: String,
    val variableSymbol: String,
    val createdAt: String,
    val approvedAt: String?,
    val expiresAt: String?,
) {
    companion object {
        /**
         * A missing id becomes 0, missing texts become empty strings and missing images an empty
         * list.
         */
        fun from(o: JSONObject) = PaidAdOwn(
            id = o.optInt("id"),
            title = o.optString("title"),
            text = o.optString("text"),
            images = o.stringList("images"),
            status = o.optString("status"),
            variableSymbol = o.optString("variableSymbol"),
            createdAt = o.optString("createdAt"),
            approvedAt = o.strOrNull("approvedAt"),
            expiresAt = o.strOrNull("expiresAt"),
        )
    }
}
