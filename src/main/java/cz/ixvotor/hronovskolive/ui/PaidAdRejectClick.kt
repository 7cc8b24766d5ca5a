/*
 * Handles a reject click without any network request: invoking it passes the captured ad and the
 * shared rejectTarget state to setRejectTarget.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.PaidAdAdmin

class PaidAdRejectClick(
    private val p: PaidAdAdmin,
    private val rejectTarget: MutableState<PaidAdAdmin?>
) : () -> Unit {
    override fun invoke() {
        setRejectTarget(rejectTarget, p)
    }
}
