/*
 * Builds a no-argument handler; each call launches a coroutine in the scope that marks the message
 * read and then reloads items.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.InboxMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun launchInboxRead(
    scope: CoroutineScope,
    state: AppState,
    m: InboxMessage,
    items: MutableState<List<InboxMessage>>,
): () -> Unit =
    {
        scope.launch {
            markInboxReadAndReload(state, m, scope, items)
        }
    }
