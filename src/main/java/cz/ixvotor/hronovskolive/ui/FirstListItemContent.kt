/*
 * Draws one row of a lazy list of admin users by passing the user at the given index to
 * AdminUserRow. The row's rename, message, warn and delete callbacks are Active action objects,
 * each pairing the user with its own shared MutableState target. The reactivate callback is an
 * ActiveUnblockChoice built from the coroutine scope, app state, context, collator and the active
 * and passive list states.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import cz.ixvotor.hronovskolive.data.AdminUser
import java.text.Collator
import kotlinx.coroutines.CoroutineScope

class FirstListItemContent(
    private val items: List<*>,
    private val renameTarget: MutableState<AdminUser?>,
    private val messageTarget: MutableState<AdminUser?>,
    private val warnTarget: MutableState<AdminUser?>,
    private val deleteTarget: MutableState<AdminUser?>,
    private val scope: CoroutineScope,
    private val state: AppState,
    private val context: Context,
    private val collator: Collator,
    private val active: MutableState<List<AdminUser>>,
    private val passive: MutableState<List<AdminUser>>
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The cast throws if the item is not an AdminUser, and an index outside the list throws
        // too.
        val user = items[index] as AdminUser
        // Keying remember on the user keeps the same callback across recompositions of this row,
        // and builds a new one only when a different user lands at this index.
        val onRename = remember(user) {
            ActiveRenameAction(user, renameTarget)
        }
        val onMessage = remember(user) {
            ActiveMessageAction(user,  messageTarget)
        }
        val onWarn = remember(user) {
            ActiveWarnAction(user, warnTarget)
        }
        val onDelete = remember(user) {
            ActiveDeleteAction(user, deleteTarget)
        }
        // The reactivate callback is not remembered, so every recomposition builds a new
        // ActiveUnblockChoice.
        AdminUserRow(
            u = user,
            onRename = onRename,
            onMessage = onMessage,
            onWarn = onWarn,
            onDelete = onDelete,
            onReactivate = ActiveUnblockChoice(
                scope,
                state,
                user,
                context,
                collator,
                active,
                passive
            )
        )
    }
}
