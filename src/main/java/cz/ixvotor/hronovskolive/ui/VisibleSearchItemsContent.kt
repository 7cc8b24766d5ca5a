/*
 * Fills a lazy list with one SearchItemRow for each search whose author the app state does not
 * report as muted, giving every row the same shared states and coroutine scope.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.SearchItem
import kotlinx.coroutines.CoroutineScope

// Obsah seznamu hledání, ze kterého jsou vynechány položky ztlumených autorů
class VisibleSearchItemsContent(
    private val allItems: List<SearchItem>,
    private val appState: AppState,
    private val context: Context,
    private val statusTarget: MutableState<SearchItem?>,
    private val scope: CoroutineScope,
    private val itemsState: MutableState<List<SearchItem>?>,
    private val errorState: MutableState<Boolean>,
    private val selectedState: MutableState<SearchItem?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        val visibleItems = allItems.filterNot { appState.isMuted(it.author.id) }
        // Keys are item ids taken from the filtered list, so an index counts only visible rows:
        // with three items and the second muted, index 1 gives the third item's id.
        val searchItemKey = { index: Int -> visibleItems[index].id }
        lazyListScope.items(visibleItems.size, key = searchItemKey) { index ->
            SearchItemRow(visibleItems[index], appState, context, statusTarget, scope, itemsState, errorState, selectedState)
        }
    }
}
