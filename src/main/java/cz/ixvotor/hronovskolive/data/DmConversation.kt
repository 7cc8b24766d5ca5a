/*
 * Parses one direct-message conversation summary: the partner, optional last text and time, and
 * the unread count.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class DmConversation(val user: Author, val lastText: String?, val lastTime: String?, val unread: Int) {
    companion object {
        /**
         * A missing user object throws JSONException, and an absent unread reads as 0.
         */
        fun from(o: JSONObject) = DmConversation(
            Author.from(o.getJSONObject("user")),
            o.strOrNull("lastText"),
            o.strOrNull("lastTime"),
            o.optInt("unread"),
        )
    }
}
