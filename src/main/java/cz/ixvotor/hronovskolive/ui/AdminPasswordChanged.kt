/*
 * Input handler that stores each typed password and resets the error flag left by a failed
 * attempt.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class AdminPasswordChanged(
    private val password: MutableState<String>,
    private val error: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        password.value = it
        error.value = false
    }
}
