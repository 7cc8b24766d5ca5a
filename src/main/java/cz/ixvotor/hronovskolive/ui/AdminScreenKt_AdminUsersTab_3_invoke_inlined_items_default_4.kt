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
    private val renameTarget: MutableState<*>,
    private val messageTarget: MutableState<*>,
    private val warnTarget: MutableState<*>,
    private val deleteTarget: MutableState<*>,
    private val scope: CoroutineScope,
    private val state: AppState,
    private val context: Context,
    private val collator: Collator,
    private val active: MutableState<List<AdminUser>>,
    private val passive: MutableState<List<AdminUser>>
) {

    @Composable
    operator fun invoke(
        `$this$items`: LazyItemScope,
        index: Int
    ) {
        // Throws ClassCastException if items holds anything other than AdminUser.
        val user = items[index] as AdminUser
        // Keyed on user, so these handlers are rebuilt only when this row's user changes, not on
        // every recomposition.
        val onRename = remember(user) {
            AdminUsersTabWithPlusLambda4(user, renameTarget)
        }
        val onMessage = remember(user) {
            AdminUsersTabWithPlusLambda3(user,  messageTarget)
        }
        val onWarn = remember(user) {
            AdminUsersTabWithPlusLambda2(user, warnTarget)
        }
        val onDelete = remember(user) {
            AdminUsersTabWithPlusLambda6(user, deleteTarget)
        }
        // The reactivate handler is not remembered and is built anew each recomposition; unlike
        // the second list, it also receives context.
        AdminUserRow(
            u = user,
            onRename = onRename,
            onMessage = onMessage,
            onWarn = onWarn,
            onDelete = onDelete,
            onReactivate = AdminUsersTabWithPlusA7(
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
