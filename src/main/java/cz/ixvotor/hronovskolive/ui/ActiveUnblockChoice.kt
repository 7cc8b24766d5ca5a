package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.AdminUser

import java.text.Collator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ActiveUnblockChoice(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val user: AdminUser,
    private val context: Context,
    private val collator: Collator,
    private val active: MutableState<List<AdminUser>>,
    private val passive: MutableState<List<AdminUser>>,
) : (Boolean) -> Unit {
    override fun invoke(reset: Boolean): Unit {
        // Runs asynchronously in scope, so invoke returns before the request finishes.
        scope.launch {
            try {
                state.api.adminUnblock(user.id, reset)
                toast(context, "Hotovo")
                // Reached only if adminUnblock succeeds, so a failed call shows no "Hotovo" and
                // triggers no reload.
                reloadUsers(scope, state, collator, active, passive)
            } catch (_: Exception) {
                // The lists stay as they were.
                toast(context, "Chyba")
            }
        }
    }
}
