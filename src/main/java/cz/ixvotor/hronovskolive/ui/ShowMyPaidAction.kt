/*
 * Callable action that sets showMyPaidState to true on each call and never resets it.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class ShowMyPaidAction(
    private val showMyPaidState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMyPaidState.value = true
    }
}
