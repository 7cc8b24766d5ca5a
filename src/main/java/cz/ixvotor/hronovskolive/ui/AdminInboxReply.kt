package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.InboxMessage

import kotlinx.coroutines.CoroutineScope

// Sends a reply to the user, marks the inbox message as read and reloads the list.
suspend fun sendInboxReply(state: AppState, id: Int, msg: String, message: InboxMessage, context: Context, scope: CoroutineScope, items: MutableState<List<InboxMessage>>) {
    // The message is marked read only after the reply is sent. If sending fails, it stays unread
    // and the list is not reloaded.
    try {
        state.api.adminMessageUser(id, msg)
        state.api.adminInboxRead(message.id)
        toast(context, "Odesláno")
        reloadInbox(scope, state, items)
    } catch (e: Exception) { toast(context, "Chyba") }
}
