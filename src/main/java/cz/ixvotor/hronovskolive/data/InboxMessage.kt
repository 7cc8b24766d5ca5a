/*
 * Parses one inbox message from JSON, with its sender read into an AdminUser from a reduced set of
 * fields.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class InboxMessage(
    val id: Int,
    val text: String,
    val isRead: Boolean,
    val createdAt: String,
    val user: AdminUser,
) {
    companion object {
        fun from(o: JSONObject): InboxMessage {
            // getJSONObject throws JSONException when "user" is absent or not an object, so the
            // whole message fails to parse; the other fields fall back to 0, an empty string or
            // false.
            val user = o.getJSONObject("user")
            // Only five user fields are read; isAdmin is always false, and androidId, createdAt and
            // lastSeen are empty.
            return InboxMessage(
                id = o.optInt("id"),
                text = o.optString("text"),
                isRead = o.optBoolean("isRead"),
                createdAt = o.optString("createdAt"),
                user = AdminUser(
                    id = user.optInt("id"),
                    nickname = user.optString("nickname"),
                    avatar = user.strOrNull("avatar"),
                    warnings = user.optInt("warnings"),
                    blocked = user.optBoolean("blocked"),
                    isAdmin = false, androidId = "", createdAt = "", lastSeen = "",
                ),
            )
        }
    }
}
