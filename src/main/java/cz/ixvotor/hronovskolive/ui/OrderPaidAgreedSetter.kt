/*
 * Stores each Boolean it is called with in the shared agreed state.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

class OrderPaidAgreedSetter(private val agreed: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        agreed.value = it
    }
}
