package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

// Odešle zadané heslo serveru; při shodě rovnou přepne na režim správce.
internal suspend fun adminLogin(
    state: AppState,
    onSuccess: () -> Unit,
    password: MutableState<String>,
    checking: MutableState<Boolean>,
    error: MutableState<Boolean>,
) {
    // A failed request counts the same as a wrong password.
    val ok = try {
        state.api.adminLogin(password.value)
    } catch (e: Exception) {
        false
    }
    // Checking is cleared on both outcomes.
    checking.value = false
    if (ok) {
        state.onAdminLoggedIn()
        onSuccess()
    } else {
        error.value = true
    }
}
