package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.Topic
import kotlinx.coroutines.CoroutineScope

private class ReloadAction(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val topicsState: MutableState<List<Topic>>,
    private val error: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Reloads without touching the error flag; ResetAndReloadAction clears it first.
     */
    override fun invoke() {
        reload(scope, state, topicsState, error)
    }
}
