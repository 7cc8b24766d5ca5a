/*
 * Renames a user through the admin API, then shows a toast and reloads both user lists.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.AdminUser
import java.text.Collator
import kotlinx.coroutines.CoroutineScope

internal suspend fun renameUserAndReload(
    state: AppState,
    user: AdminUser,
    newNick: String,
    context: Context,
    scope: CoroutineScope,
    collator: Collator,
    active: MutableState<List<AdminUser>>,
    passive: MutableState<List<AdminUser>>
) {
    try {
        state.api.adminRenameUser(user.id, newNick)
    } catch (e: Exception) {
        // A failed rename shows the error message and returns before any reload.
        return toast(context, "Chyba: ${e.message}")
    }
    // The rename has already gone through here, so an error from the toast or the reload only
    // produces an error toast.
    try {
        toast(context, "Přejmenováno")
            reloadUsers(scope, state, collator, active, passive)
    } catch (e: Exception) {
        toast(context, "Chyba: ${e.message}")
    }
}
