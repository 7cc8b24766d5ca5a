package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.InboxMessage

import kotlinx.coroutines.CoroutineScope

internal suspend fun markInboxReadAndReload(
    state: AppState,
    m: InboxMessage,
    scope: CoroutineScope,
    items: MutableState<List<InboxMessage>>,
) {
    // Failures are silently ignored; the list is only reloaded after a successful call.
    try {
        state.api.adminInboxRead(m.id)
    } catch (e: Exception) {
        return
    }
    try {
        // Reload failures are swallowed too; the earlier read call is not undone.
        reloadInbox(scope, state, items)
    } catch (e: Exception) {
    }
}
