package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.SearchItem
import kotlinx.coroutines.CoroutineScope

// Funkce volající metodu API pro vytvoření hledání...
suspend fun createSearchAndReload(state: AppState,
                                  title: String,
                                  text: String,
                                  img: String?,
                                  scope: CoroutineScope,
                                  items: MutableState<List<SearchItem>?>,
                                  error: MutableState<Boolean>)
{
    // If creation fails, the reload is skipped and nothing reaches the error state.
    try {
        state.api.searchesCreate(title, text, img)
    }
    catch (_: Exception) { return}

    // ...a poté znovu načte seznam hledání
    try {
        // Any exception from the reload is dropped here.
        reload(scope, state, items, error)
    } catch (_: Exception) {}
}
