/*
 * Draws one topic row of a lazy list by index, giving TopicItem a select callback and a reload
 * callback over the owner's shared states.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import cz.ixvotor.hronovskolive.data.Topic
import kotlinx.coroutines.CoroutineScope

private class TopicItemContent(
    private val items: List<Any>,
    private val state: AppState,
    private val selected: MutableState<Topic?>,
    private val scope: CoroutineScope,
    private val topicsState: MutableState<List<Topic>?>,
    private val error: MutableState<Boolean>,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // This cast is unchecked, so a non-Topic item at this index throws ClassCastException.
        val topic = items[index] as Topic
        TopicItem(
            state,
            topic,
            remember(topic) {
                {
                    selected.value = topic
                }
            },
            {
                reloadDiskuzeScreen(scope, state, topicsState, error)
            }
        )
    }
}
