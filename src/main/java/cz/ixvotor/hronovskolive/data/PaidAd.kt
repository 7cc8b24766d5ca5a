/*
 * Parses a paid ad, with its images and author, from JSON.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

/** Placená reklama. */
data class PaidAd(
    val id: Int,
    val title: String,
    val text: String,
    val images: List<String>,
    val createdAt: String,
    val expiresAt: String?,
    val author: Author,
) {
    companion object {
        /**
         * expiresAt stays null when missing or JSON null, while createdAt becomes an empty string,
         * and a missing author object makes getJSONObject throw.
         */
        fun from(o: JSONObject) = PaidAd(
            id = o.optInt("id"),
            title = o.optString("title"),
            text = o.optString("text"),
            images = o.stringList("images"),
            createdAt = o.optString("createdAt"),
            expiresAt = o.strOrNull("expiresAt"),
            author = Author.from(o.getJSONObject("author")),
        )
    }
}
