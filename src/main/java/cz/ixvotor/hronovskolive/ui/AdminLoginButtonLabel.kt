/*
 * Button label that reads the shared checking flag, so its text switches while a login request is
 * pending.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.AdminLoginButtonLabel(checking: MutableState<Boolean>) {
    Text(if (checking.value) "Ověřuji…" else "Přihlásit")
}
