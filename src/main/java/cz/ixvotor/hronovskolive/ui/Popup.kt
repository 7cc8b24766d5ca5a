/*
 * Immutable popup message record; imageUrl is optional and defaults to null.
 */
package cz.ixvotor.hronovskolive.ui

data class Popup(
    val id: Int, val isBroadcast: Boolean, val type: String,
    val title: String, val body: String, val imageUrl: String? = null,
)
