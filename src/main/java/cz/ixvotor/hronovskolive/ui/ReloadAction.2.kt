package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.Ad
import cz.ixvotor.hronovskolive.data.PaidAd

import kotlinx.coroutines.CoroutineScope

/**
 * Can be passed wherever a () -> Unit is expected; every call reuses the same scope and states.
 */
internal class ReloadAction(
    private val errorState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val appState: AppState,
    private val adsState: MutableState<List<Ad>>,
    private val paidState: MutableState<List<PaidAd>>,
) : () -> Unit {
    override fun invoke() {
        // Clear the error first so an earlier failure stops showing. The reload gets this same
        // errorState.
        errorState.value = false
        reloadInzerceScreen(scope, appState, adsState, paidState, errorState)
    }
}
