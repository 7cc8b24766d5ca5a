/*
 * Sends a direct message from a thread screen: the input text is trimmed, the field is cleared at
 * once, and the send runs in a coroutine launched on the given scope.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.Author
import cz.ixvotor.hronovskolive.data.DmMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Vyprázdní vstupní pole a odešle jeho oříznutý text jako zprávu. */
internal class DmThreadSendAction(
    private val scope: CoroutineScope,
    private val inputState: MutableState<String>,
    private val state: AppState,
    private val other: Author,
    private val context: Context,
    private val messagesState: MutableState<List<DmMessage>?>,
) : () -> Unit {
    override fun invoke() {
        val text = inputState.value.trim()
        // The field is cleared before launching, so it empties straight away while the send is
        // still running; text keeps the trimmed copy.
        inputState.value = ""
        scope.launch { sendDmMessage(state, other, text, context, messagesState) }
    }
}
