/*
 * Marks the given user as the pending message target by writing it into shared Compose state when
 * invoked.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.AdminUser

internal class ActiveMessageAction(
    private val user: AdminUser,
    private val messageTarget: MutableState<AdminUser?>,
) : () -> Unit {
    override fun invoke(): Unit { messageTarget.value = user }
}
