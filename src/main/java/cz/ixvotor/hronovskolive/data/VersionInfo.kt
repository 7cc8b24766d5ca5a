/*
 * Holds an app version's code, name, download URL and changelog, parsed from a JSON object.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class VersionInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val changelog: String,
) {
    companion object {
        /**
         * Absent keys fall back to 0 or empty text rather than throwing.
         */
        fun from(o: JSONObject) = VersionInfo(
            versionCode = o.optInt("versionCode"),
            versionName = o.optString("versionName"),
            apkUrl = o.optString("apkUrl"),
            changelog = o.optString("changelog"),
        )
    }
}
