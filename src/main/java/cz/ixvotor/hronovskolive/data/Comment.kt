/*
 * Maps one JSON comment into a value; the nested author and the reactions both come from that
 * comment's object.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class Comment(
    val id: Int,
    val text: String,
    val createdAt: String,
    val author: Author,
    val reactions: Reactions,
) {
    companion object {
        /**
         * Reactions.from receives the whole comment object, not a sub-object, and a missing author
         * throws JSONException.
         */
        fun from(o: JSONObject) = Comment(
            o.optInt("id"),
            o.optString("text"),
            o.optString("createdAt"),
            Author.from(o.getJSONObject("author")),
            Reactions.from(o),
        )
    }
}
