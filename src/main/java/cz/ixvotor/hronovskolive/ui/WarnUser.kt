/*
 * Warns a user through the admin API, confirms it with a toast and reloads the active and passive
 * lists; any exception shows its message in a toast.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.AdminUser

import java.text.Collator

import kotlinx.coroutines.CoroutineScope

suspend fun warnUser(
    state: AppState,
    id: Int,
    msg: String,
    context: Context,
    scope: CoroutineScope,
    collator: Collator,
    active: MutableState<List<AdminUser>>,
    passive: MutableState<List<AdminUser>>
) {
    try {
                // A blank message is sent as no message at all
                state.api.adminWarn(id, msg.takeIf { it.isNotBlank() }, null, null, null)
                toast(context, "Výstraha udělena.")
                // The last three adminWarn arguments are always null here, and the reload runs
                // only when that call returns without throwing.
                reloadUsers(scope, state, collator, active, passive)
    } catch (e: Exception) { toast(context, "Chyba: ${e.message}") }
}
