/*
 * Stores each string it is called with in the shared title state.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

class OrderPaidTitleSetter(private val title: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        title.value = it
    }
}
