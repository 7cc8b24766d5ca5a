/*
 * Maps a JSON author object onto an immutable record; Ad.from uses it for an ad's nested author.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class Author(
    val id: Int,
    val nickname: String,
    val avatar: String?,
    val warnings: Int,
    val nickColor: String,
    val isAdmin: Boolean
) {
    companion object {
        /**
         * A missing nickColor falls back to normal; other absent keys yield 0, false or empty
         * strings.
         */
        fun from(o: JSONObject) = Author(
            id = o.optInt("id"),
            nickname = o.optString("nickname"),
            avatar = o.strOrNull("avatar"),
            warnings = o.optInt("warnings"),
            nickColor = o.optString("nickColor", "normal"),
            isAdmin = o.optBoolean("isAdmin")
        )
    }
}
