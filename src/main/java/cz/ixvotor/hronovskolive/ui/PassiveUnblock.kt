/*
 * Unblocks a passive user through the API and then reloads both user lists, without showing any
 * message.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.AdminUser

import java.text.Collator

import kotlinx.coroutines.CoroutineScope

internal suspend fun unblockPassiveUser(
    state: AppState,
    u: AdminUser,
    reset: Boolean,
    scope: CoroutineScope,
    collator: Collator,
    active: MutableState<List<AdminUser>>,
    passive: MutableState<List<AdminUser>>,
) {
    // If the unblock fails, the function returns early, so the lists are reloaded only after a
    // successful call.
    try {
        state.api.adminUnblock(u.id, reset)
    } catch (_: Exception) { return }
    // Errors from the reload are caught and dropped, so the caller never sees them.
    try {
        reloadUsers(scope, state, collator, active, passive)
    } catch (_: Exception) {
    }
}
