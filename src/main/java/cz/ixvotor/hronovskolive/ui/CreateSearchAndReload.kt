package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.SearchItem
import kotlinx.coroutines.CoroutineScope

// Funkce volající metodu API pro vytvoření hledání...
suspend fun createSearchAndReload(state: AppState,
                                  title: String,
                                  text: String,
                                  img: String?,
                                  context: Context,
                                  scope: CoroutineScope,
                                  items: MutableState<List<SearchItem>?>,
                                  error: MutableState<Boolean>): Boolean
{
    // If creation fails, the reload is skipped, a toast tells why and the caller gets false.
    try {
        state.api.searchesCreate(title, text, img)
    }
    catch (e: Exception) { postErrorToast(context, e); return false }

    // ...a poté znovu načte seznam hledání
    try {
        // Any exception from the reload is dropped here.
        reload(scope, state, items, error)
    } catch (_: Exception) {}
    return true
}
