/*
 * Wraps screen reloads as no-argument callbacks that carry the scope, app state and mutable states
 * the reload functions need. ReloadAction reloads discussion topics and leaves the error flag as
 * it is, while InzerceReloadAction reloads ads and paid ads.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.Ad
import cz.ixvotor.hronovskolive.data.PaidAd
import cz.ixvotor.hronovskolive.data.Topic
import kotlinx.coroutines.CoroutineScope

internal class ReloadAction(
    private val scope: CoroutineScope,
    private val state: AppState,
    private val topicsState: MutableState<List<Topic>?>,
    private val error: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        reloadDiskuzeScreen(scope, state, topicsState, error)
    }
}

internal class InzerceReloadAction(
    private val errorState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val appState: AppState,
    private val adsState: MutableState<List<Ad>?>,
    private val paidState: MutableState<List<PaidAd>>,
) : () -> Unit {
    override fun invoke() {
        // The reset comes before the reload call, so the error flag starts false for this attempt.
        errorState.value = false
        reloadInzerceScreen(scope, appState, adsState, paidState, errorState)
    }
}
