/*
 * Holds one posted topic with its author, reactions and comment count, built from a JSON object by
 * from.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class Topic(
    val id: Int,
    val title: String,
    val text: String?,
    val image: String?,
    val createdAt: String,
    val author: Author,
    val commentCount: Int,
    val reactions: Reactions,
    val archived: Boolean,
) {
    companion object {
        /**
         * Missing numbers or flags become 0 or false, but a missing author object throws;
         * reactions are read from the topic object itself, not a nested one.
         */
        fun from(o: JSONObject) = Topic(
            id = o.optInt("id"),
            title = o.optString("title"),
            text = o.strOrNull("text"),
            image = o.strOrNull("image"),
            createdAt = o.optString("createdAt"),
            author = Author.from(o.getJSONObject("author")),
            commentCount = o.optInt("commentCount"),
            reactions = Reactions.from(o),
            archived = o.optBoolean("archived"),
        )
    }
}
