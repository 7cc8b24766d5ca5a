/*
 * Builds a Notification from JSON, and requires_ack defaults to 1, so a missing flag means
 * acknowledgement is required and any value other than 1 means it is not.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class Notification(
    val id: Int,
    val type: String,
    val title: String,
    val body: String,
    val requiresAck: Boolean,
) {
    companion object {
        fun from(o: JSONObject) = Notification(
            id = o.optInt("id"),
            type = o.optString("type"),
            title = o.optString("title"),
            body = o.optString("body"),
            requiresAck = o.optInt("requires_ack", 1) == 1,
        )
    }
}
