/*
 * Bundles the current user's state, counters, notifications and broadcasts into one value; only
 * version may be null.
 */
package cz.ixvotor.hronovskolive.data

data class MeResponse(
    val user: Author,
    val blocked: Boolean,
    val isAdmin: Boolean,
    val activeUsers: Int,
    val counts: Counts,
    val dmUnread: Int,
    val notifications: List<Notification>,
    val broadcasts: List<Broadcast>,
    val version: VersionInfo?,
)
