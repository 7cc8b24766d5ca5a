/*
 * Maps one JSON chat message into an immutable value, and hands the nested author object to
 * Author.from.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class ChatMessage(val id: Int, val text: String, val replyToId: Int?, val createdAt: String, val author: Author) {
    companion object {
        /**
         * An absent or JSON-null replyToId becomes null, and a missing author object makes
         * getJSONObject throw JSONException.
         */
        fun from(o: JSONObject) = ChatMessage(
            o.optInt("id"),
            o.optString("text"),
            if (o.isNull("replyToId")) null else o.optInt("replyToId"),
            o.optString("createdAt"),
            Author.from(o.getJSONObject("author")),
        )
    }
}
