package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.ReportItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DismissReportAction(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val r: ReportItem,
    private val context: Context,
    private val items: MutableState<List<ReportItem>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                state.api.adminDismissReport(r.reportId)
                // The list reloads only after a successful dismiss. On failure a toast shows and
                // the old items stay.
                reloadReports(scope, state, items)
            } catch (e: Exception) {
                toast(context, "Chyba")
            }
        }
    }
}
