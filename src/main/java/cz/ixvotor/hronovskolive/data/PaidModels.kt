/*
 * Helper for reading string arrays from JSON.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

/**
 * A missing or non-array key gives an empty list.
 */
internal fun JSONObject.stringList(key: String): List<String> =
    optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()
