/*
 * Invoking it overwrites the shared sub state with "controls", replacing any earlier selection.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class ViceScreenSelectControls(private val sub: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        sub.value = "controls"
    }
}
