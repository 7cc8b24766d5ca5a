/*
 * Approves one paid ad from the admin list when invoked, as a function object that fits anywhere a
 * () -> Unit click callback is expected.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.PaidAdAdmin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PaidAdApproveClick(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val p: PaidAdAdmin,
    private val context: Context,
    private val items: MutableState<List<PaidAdAdmin>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The toast and reload follow only a successful approve call; if that call throws,
            // both are skipped and the error toast is shown.
            try { state.api.adminPaidApprove(p.id); toast(context, "Schváleno a zveřejněno."); reloadPaidAds(scope, state, items) }
            catch (e: Exception) { toast(context, "Chyba") }
        }
    }
}
