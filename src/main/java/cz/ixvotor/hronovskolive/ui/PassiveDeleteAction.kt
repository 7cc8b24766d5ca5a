/*
 * Marks the given user as the pending delete target by writing it into shared Compose state when
 * invoked.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.AdminUser

internal class PassiveDeleteAction(
    private val user: AdminUser,
    private val deleteTarget: MutableState<AdminUser?>,
) : () -> Unit {
    override fun invoke(): Unit { deleteTarget.value = user }
}
