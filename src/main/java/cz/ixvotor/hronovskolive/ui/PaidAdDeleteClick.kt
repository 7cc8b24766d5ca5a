/*
 * Deletes one paid ad when invoked as a click callback, sending the request in a coroutine on the
 * given scope and then reloading the admin list.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.PaidAdAdmin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PaidAdDeleteClick(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val p: PaidAdAdmin,
    private val context: Context,
    private val items: MutableState<List<PaidAdAdmin>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Unlike approval, success shows no toast, so the reloaded list is the only feedback.
            try { state.api.adminPaidDelete(p.id); reloadPaidAds(scope, state, items) }
            catch (_: Exception) { toast(context, "Chyba") }
        }
    }
}
