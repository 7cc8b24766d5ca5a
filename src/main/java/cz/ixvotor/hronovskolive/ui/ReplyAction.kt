/*
 * Builds a handler that stores the message as the reply target.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.InboxMessage

internal fun replyAction(m: InboxMessage, replyTarget: MutableState<InboxMessage?>): () -> Unit {
    return { replyTarget.value = m }
}
