/*
 * Sends the typed message, as a reply when a target is set, then reloads the chat, and shows an
 * error toast on failure.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SendMessageAction(
    private val scope: CoroutineScope,
    private val inputState: MutableState<String>,
    private val replyToState: MutableState<ChatMessage?>,
    private val state: AppState,
    private val context: Context,
    private val messagesState: MutableState<List<ChatMessage>?>,
) : Function0<Unit> {
    override fun invoke() {
        val text = readInput(inputState).trim()
        // The text and reply id are read before both states are cleared below, so the send uses
        // the values from before the reset.
        val replyId = readReplyTo(replyToState)?.id
        writeInput(inputState, "")
        writeReplyTo(replyToState, null)
        scope.launch {
            try {
                state.api.chatSend(text, replyId)
                // The reload runs only after a successful send, and an exception from either call
                // ends up in the toast.
                loadChat(state, messagesState)
            } catch (e: Exception) {
                postErrorToast(context, e)
            }
        }
    }
}
