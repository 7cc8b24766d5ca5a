/*
 * Writes each new text-field value into the shared input state through writeInput.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class InputChangeHandler(
    private val inputState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        writeInput(inputState, value)
    }
}
