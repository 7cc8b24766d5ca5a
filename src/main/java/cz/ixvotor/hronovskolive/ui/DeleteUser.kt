/*
 * Deletes a user through the admin API and confirms it with a toast, then reloads the active and
 * passive lists; any exception shows its message in a toast instead.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.AdminUser

import java.text.Collator

import kotlinx.coroutines.CoroutineScope

suspend fun deleteUser(
    state: AppState,
    id: Int,
    context: Context,
    scope: CoroutineScope,
    collator: Collator,
    active: MutableState<List<AdminUser>>,
    passive: MutableState<List<AdminUser>>
) {
    try {
            state.api.adminDeleteUser(id)
            toast(context, "Uživatel smazán.")
            // The reload is reached only when adminDeleteUser returns without throwing.
            reloadUsers(scope, state, collator, active, passive)
        } catch (e: Exception) {
            toast(context, "Chyba: ${e.message}")
        }

}
