/*
 * Handler that sets the shared flag to true, requesting the admin login UI.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class ShowAdminLogin(
    private val showAdminLogin: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdminLogin.value = true
    }
}
