/*
 * Change callback that stores each new text value into the shared state.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class TextChange(
    private val text: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) { text.value = value }
}
