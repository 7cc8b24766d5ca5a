/*
 * Marks the given user as the pending warn target by writing it into shared Compose state when
 * invoked.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.AdminUser

internal class PassiveWarnAction(
    private val user: AdminUser,
    private val warnTarget: MutableState<AdminUser?>,
) : () -> Unit {
    override fun invoke(): Unit { warnTarget.value = user }
}
