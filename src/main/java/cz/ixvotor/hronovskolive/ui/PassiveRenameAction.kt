/*
 * Marks the given user as the pending rename target by writing it into shared Compose state when
 * invoked.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.AdminUser

internal class PassiveRenameAction(
    private val user: AdminUser,
    private val renameTarget: MutableState<AdminUser?>,
) : () -> Unit {
    override fun invoke(): Unit { renameTarget.value = user }
}
