/*
 * Maps one JSON ad object onto an immutable record, parsing the nested author object and passing
 * the whole ad object to Reactions.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class Ad(
    val id: Int,
    val text: String,
    val category: String,
    val image: String?,
    val createdAt: String,
    val author: Author,
    val reactions: Reactions,
) {
    companion object {
        /**
         * A missing author throws JSONException, while a missing category defaults to PRODAM.
         */
        fun from(o: JSONObject) = Ad(
            id = o.optInt("id"),
            text = o.optString("text"),
            category = o.optString("category", "PRODAM"),
            image = o.strOrNull("image"),
            createdAt = o.optString("createdAt"),
            author = Author.from(o.getJSONObject("author")),
            reactions = Reactions.from(o)
        )
    }
}
