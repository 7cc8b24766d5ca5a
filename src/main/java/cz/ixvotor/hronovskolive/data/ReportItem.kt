/*
 * Parses one moderation report from JSON, including the reported content and its author when one
 * is present.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class ReportItem(
    val reportId: Int, val contentType: String, val contentId: Int,
    val reason: String?, val createdAt: String, val exists: Boolean,
    val content: String, val image: String?, val author: Author?, val reporter: String
) {
    companion object {
        /**
         * Missing numbers read as 0 and missing strings as empty, while author is null when its
         * key is absent or JSON null.
         */
        fun from(o: JSONObject) = ReportItem(
            o.optInt("reportId"), o.optString("contentType"), o.optInt("contentId"),
            o.strOrNull("reason"), o.optString("createdAt"), o.optBoolean("exists"),
            o.optString("content"), o.strOrNull("image"),
            if (o.isNull("author")) null else Author.from(o.getJSONObject("author")),
            o.optString("reporter")
        )
    }
}
