/*
 * Parses one search result from JSON, where missing counts default to 0 and a missing status to
 * HLEDA_SE.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

// Výsledek hledání.
data class SearchItem(
    val id: Int, val title: String, val text: String, val image: String?,
    val status: String, val createdAt: String, val author: Author, val commentCount: Int,
    val reactions: Reactions
) {
    companion object {
        /**
         * Author must be present, since getJSONObject throws otherwise, and the reactions are read
         * from this same object's up, down and myReaction fields.
         */
        fun from(o: JSONObject) = SearchItem(
            o.optInt("id"), o.optString("title"), o.optString("text"),
            o.strOrNull("image"), o.optString("status", "HLEDA_SE"),
            o.optString("createdAt"), Author.from(o.getJSONObject("author")),
            o.optInt("commentCount"), Reactions.from(o)
        )
    }
}
