/*
 * Draws one row of the second lazy list of admin users by passing the user at the given index to
 * AdminUserRow. Each of the rename, message, warn and delete callbacks is a Passive action object
 * that pairs the user with its shared MutableState target. The reactivate callback is a
 * SecondListReactivateAction built from the scope, app state, collator and both list states.
 * Unlike the first list, no Context is passed along.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import cz.ixvotor.hronovskolive.data.AdminUser
import java.text.Collator
import kotlinx.coroutines.CoroutineScope

class SecondListItemContent(
    private val items: List<*>,
    private val renameTarget: MutableState<AdminUser?>,
    private val messageTarget: MutableState<AdminUser?>,
    private val warnTarget: MutableState<AdminUser?>,
    private val deleteTarget: MutableState<AdminUser?>,
    private val scope: CoroutineScope,
    private val state: AppState,
    private val collator: Collator,
    private val active: MutableState<List<AdminUser>>,
    private val passive: MutableState<List<AdminUser>>
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The cast throws if the item is not an AdminUser, and an out-of-range index throws as
        // well.
        val user = items[index] as AdminUser
        // Keying remember on the user reuses each callback across recompositions and rebuilds it
        // only when another user appears at this index.
        val onRename = remember(user) {
            PassiveRenameAction(user,  renameTarget)
        }
        val onMessage = remember(user) {
            PassiveMessageAction(user,  messageTarget)
        }
        val onWarn = remember(user) {
            PassiveWarnAction(user,  warnTarget)
        }
        val onDelete = remember(user) {
            PassiveDeleteAction(user,  deleteTarget)
        }
        // The reactivate action is created fresh on every recomposition because it is not
        // remembered.
        AdminUserRow(
            u = user,
            onRename = onRename,
            onMessage = onMessage,
            onWarn = onWarn,
            onDelete = onDelete,
            onReactivate = SecondListReactivateAction(
                scope,
                state,
                user,
                collator,
                active,
                passive
            )
        )
    }
}
