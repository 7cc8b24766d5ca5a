/*
 * Saves an ad from the editor: creates it when no ad is being edited, otherwise updates the edited
 * one by id, then reloads the ad and paid-ad lists through reloadInzerceScreen.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.Ad
import cz.ixvotor.hronovskolive.data.PaidAd

import kotlinx.coroutines.CoroutineScope

private suspend fun saveInzerceAd(
    state: AppState,
    text: String,
    img: String,
    cat: String,
    editing: MutableState<Ad?>,
    scope: CoroutineScope,
    ads: MutableState<List<Ad>>,
    paid: MutableState<List<PaidAd>>,
    error: MutableState<Boolean>,
    context: Context,
) {
    try {
        val api = state.api
        val existing = editing.value
        // A null editing value means a new ad; the update path keeps the existing id and sends the
        // new text, image and category.
        if (existing == null) api.adsCreate(text, img, cat) else api.adsUpdate(existing.id, text, img, cat)
        reloadInzerceScreen(scope, state, ads, paid, error)
    } catch (e: Exception) {
        // Failure is told, and still reloads, so the lists show server state either way.
        toast(context, "Chyba při ukládání.")
        reloadInzerceScreen(scope, state, ads, paid, error)
    }
}
