package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.SearchItem
import kotlinx.coroutines.CoroutineScope

// Funkce, která volá metodu API na nastavení stavu hledání...
suspend fun setSearchStatusAndReload(state: AppState,
                                     target: SearchItem,
                                     newStatus: String,
                                     context: Context,
                                     scope: CoroutineScope,
                                     items: MutableState<List<SearchItem>?>,
                                     error: MutableState<Boolean>)
{
    // If the status change fails, the reload is skipped and a toast tells of it.
    try {
        state.api.searchesSetStatus(target.id, newStatus)
    }
    catch (_: Exception) { toast(context, "Změna se nezdařila."); return}

    // ...a poté znovu načte seznam hledání
    try {
        // Any exception from the reload is dropped here.
        reload(scope, state, items, error)
    } catch (_: Exception) {}
}
