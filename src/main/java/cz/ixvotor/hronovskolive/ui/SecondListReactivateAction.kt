/*
 * Adapts a Boolean callback into an asynchronous unblock by launching unblockPassiveUser for the
 * held user in the given scope, passing the flag through.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.AdminUser
import java.text.Collator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SecondListReactivateAction(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val user: AdminUser,
    private val collator: Collator,
    private val active: MutableState<List<AdminUser>>,
    private val passive: MutableState<List<AdminUser>>
) : (Boolean) -> Unit {

    /**
     * Returns at once, and the unblock runs later in the launched coroutine.
     */
    override fun invoke(restore: Boolean) {
        scope.launch {
            unblockPassiveUser(state, user, restore, scope, collator, active, passive)
        }
    }
}
