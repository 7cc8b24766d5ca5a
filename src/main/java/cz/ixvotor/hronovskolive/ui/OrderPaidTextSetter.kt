/*
 * Stores each string it is called with in the shared text state.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

class OrderPaidTextSetter(private val text: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        text.value = it
    }
}
