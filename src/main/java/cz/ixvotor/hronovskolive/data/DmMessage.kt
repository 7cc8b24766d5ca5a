/*
 * Parses one direct message from JSON into a flat value.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class DmMessage(val id: Int, val senderId: Int, val text: String, val createdAt: String) {
    companion object {
        /**
         * optInt turns an absent id or senderId into 0 rather than failing.
         */
        fun from(o: JSONObject) = DmMessage(
            o.optInt("id"), o.optInt("senderId"), o.optString("text"), o.optString("createdAt")
        )
    }
}
