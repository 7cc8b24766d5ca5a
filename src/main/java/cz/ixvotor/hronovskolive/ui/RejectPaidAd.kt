package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.PaidAdAdmin
import kotlinx.coroutines.CoroutineScope

/**
 * A failed API call shows "Chyba"; a failure in the reload returns with no message shown.
 */
suspend fun rejectPaidAd(state: AppState, id: Int, reason: String, context: Context, scope: CoroutineScope, items: MutableState<List<PaidAdAdmin>>) {
    try {
        // A blank or whitespace-only reason is sent as null.
        state.api.adminPaidReject(id, reason.ifBlank { null })
    } catch (e: Exception) {
        toast(context, "Chyba")
        return
    }
    // The toast comes before the reload, so it shows even if reloading throws.
    try {
        toast(context, "Zamítnuto")
        reloadPaidAds(scope, state, items)
    } catch (e: Exception) {
        return
    }
}
