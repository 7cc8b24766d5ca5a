/*
 * Invoking only passes this report and the shared warnTarget state to setWarnTarget; no API call
 * is made here.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.ReportItem

/** Nastaví report jako cíl varování. */
internal class WarnReportAction(
    private val r: ReportItem,
    private val warnTarget: MutableState<ReportItem?>
) : () -> Unit {
    override fun invoke() {
        setWarnTarget(warnTarget, r)
    }
}
