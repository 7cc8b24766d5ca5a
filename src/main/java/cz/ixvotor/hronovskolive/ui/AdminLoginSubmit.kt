/*
 * Click handler for the admin login form that raises the checking flag, then launches adminLogin
 * in the given scope. adminLogin clears the flag, then either reports success or sets the error
 * flag.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminLoginSubmit(
    private val scope: CoroutineScope,
    private val checking: MutableState<Boolean>,
    private val state: AppState,
    private val onSuccess: () -> Unit,
    private val password: MutableState<String>,
    private val error: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Set before the launch so the label changes immediately, before the server answers or the
        // call throws.
        checking.value = true
        scope.launch {
            adminLogin(
                state = state,
                onSuccess = onSuccess,
                password = password,
                checking = checking,
                error = error,
            )
        }
    }
}
