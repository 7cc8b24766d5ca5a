/*
 * Handler that sets the shared flag to true, requesting the write-admin UI.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class ShowWriteAdmin(
    private val showWriteAdmin: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showWriteAdmin.value = true
    }
}
