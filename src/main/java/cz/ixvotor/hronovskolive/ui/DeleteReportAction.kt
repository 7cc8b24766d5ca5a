/*
 * Deletes the reported content through the admin API on a coroutine when invoked, then reloads the
 * report list; any exception shows a toast instead.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.ReportItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteReportAction(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val r: ReportItem,
    private val context: Context,
    private val items: MutableState<List<ReportItem>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // The reload follows only a successful delete, so on failure the old items stay.
                state.api.adminDelete(r.contentType, r.contentId, true, r.reportId)
                reloadReports(scope, state, items)
            } catch (e: Exception) {
                toast(context, "Chyba")
            }
        }
    }
}
