/*
 * Maps a missing or JSON-null key to null, else its string.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

fun JSONObject.strOrNull(key: String): String? =
    if (isNull(key) || !has(key)) null else optString(key)
