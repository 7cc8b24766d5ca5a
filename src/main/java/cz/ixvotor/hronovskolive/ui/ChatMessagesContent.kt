/*
 * Turns the message list into lazy-list items, one chat bubble per message from an unmuted author,
 * with replying and reloading wired through the shared states.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChatMessagesContent(
    private val messagesState: MutableState<List<ChatMessage>?>,
    private val state: AppState,
    private val replyToState: MutableState<ChatMessage?>,
    private val scope: CoroutineScope,
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        // Messages from muted authors are hidden
        val msgs = readMessages(messagesState)!!.filter { !state.isMuted(it.author.id) }
        listScope.items(
            items = msgs,
            key = { it.id },
        ) { message ->
            ChatBubble(
                state = state,
                message = message,
                repliedTo = msgs.firstOrNull { it.id == message.replyToId },
                onReply = { writeReplyTo(replyToState, message) },
                onChanged = { scope.launch { loadChat(state, messagesState) } },
            )
        }
    }
}
