/*
 * A function object that, when invoked, sets the shared sub state to "about".
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class ViceScreenSelectAbout(private val sub: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        sub.value = "about"
    }
}
