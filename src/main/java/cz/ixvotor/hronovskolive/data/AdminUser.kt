/*
 * Maps a JSON user entry onto an immutable record of account, moderation and device details.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class AdminUser(
    val id: Int,
    val nickname: String,
    val avatar: String?,
    val warnings: Int,
    val blocked: Boolean,
    val isAdmin: Boolean,
    val createdAt: String,
    val lastSeen: String,
    val androidId: String
) {
    companion object {
        /**
         * Every field uses an opt getter, so absent keys yield 0, false or empty strings instead
         * of throwing.
         */
        fun from(o: JSONObject) = AdminUser(
            id = o.optInt("id"),
            nickname = o.optString("nickname"),
            avatar = o.strOrNull("avatar"),
            warnings = o.optInt("warnings"),
            blocked = o.optBoolean("blocked"),
            isAdmin = o.optBoolean("isAdmin"),
            createdAt = o.optString("createdAt"),
            lastSeen = o.optString("lastSeen"),
            androidId = o.optString("androidId")
        )
    }
}
