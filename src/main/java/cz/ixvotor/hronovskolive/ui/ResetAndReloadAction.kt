/*
 * Callback that first sets the shared error flag to false and only then reloads the discussion
 * topics, passing along its scope, app state and topics state.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.Topic
import kotlinx.coroutines.CoroutineScope

internal class ResetAndReloadAction(
    private val error: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val state: AppState,
    private val topicsState: MutableState<List<Topic>?>,
) : () -> Unit {
    override fun invoke() {
        error.value = false
        reloadDiskuzeScreen(scope, state, topicsState, error)
    }
}
