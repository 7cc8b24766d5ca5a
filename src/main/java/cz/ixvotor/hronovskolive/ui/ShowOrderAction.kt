/*
 * Callable action that sets showOrderState to true on each call and never resets it.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class ShowOrderAction(
    private val showOrderState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showOrderState.value = true
    }
}
