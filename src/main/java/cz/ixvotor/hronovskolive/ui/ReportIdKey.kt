/*
 * Supplies a report's reportId as its key, as a function object.
 */
package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.ReportItem

object ReportIdKey : (ReportItem) -> Any {
    override fun invoke(report: ReportItem) = report.reportId
}
