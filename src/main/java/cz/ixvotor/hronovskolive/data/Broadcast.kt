/*
 * Maps a JSON broadcast object, with title, body and optional image, onto an immutable record.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class Broadcast(val id: Int, val title: String, val body: String, val image: String?) {
    companion object {
        fun from(o: JSONObject) = Broadcast(
            o.optInt("id"), o.optString("title"), o.optString("body"), o.strOrNull("image")
        )
    }
}
