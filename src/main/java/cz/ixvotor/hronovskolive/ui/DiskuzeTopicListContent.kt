/*
 * Turns a topic list into lazy-list entries. Because it is a Function1 over LazyListScope, an
 * instance can be passed directly as list content. Each invoke recomputes the sections from list
 * and the current mute state. Every row gets a select action that writes into the shared selected
 * state, and a reload action that shares scope, items and error.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import cz.ixvotor.hronovskolive.data.Topic

import kotlinx.coroutines.CoroutineScope

/**
 * Topic list content: topics of muted authors are hidden, active topics come first,
 * archived ones follow under a header and are drawn dimmed.
 */
class DiskuzeTopicListContent(
    private val list: List<Topic>,
    private val state: AppState,
    private val selected: MutableState<Topic?>,
    private val scope: CoroutineScope,
    private val items: MutableState<List<Topic>?>,
    private val error: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazy: LazyListScope) {
        // Filtering keeps the input order within each section, so for [A active, B archived, C
        // active] the rows are A, C, the header, then B.
        val visible = list.filterNot { state.isMuted(it.author.id) }
        val activeTopics = visible.filter { !it.archived }
        val archivedTopics = visible.filter { it.archived }

        lazy.items(
            count = activeTopics.size,
            key = { TopicKeyWithT(activeTopics[it]) }
        ) { idx ->
            TopicItem(
                state,
                activeTopics[idx],
                SelectTopicAction(activeTopics[idx], selected),
                ReloadAction(scope, state, items, error)
            )
        }

        // The header and the archived rows appear only when at least one archived topic remains
        // after muting.
        if (archivedTopics.isNotEmpty()) {
            lazy.item(content = { SectionHeader("Archiv") })
            lazy.items(
                count = archivedTopics.size,
                key = { TopicKeyWithTa(archivedTopics[it]) }
            ) { index ->
                val topic = archivedTopics[index]
                Box(
                    modifier = Modifier.alpha(0.5f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Here the select action is remembered per topic, whereas active rows build a
                    // new one on each composition.
                    TopicItem(
                        state,
                        topic,
                        remember(topic) { SelectTopicAction(topic, selected) },
                        ReloadAction(
                            scope,
                            state,
                            items,
                            error
                        )
                    )
                }
            }
        }

        // The trailing 8 dp spacer is added even when no topic is visible.
        lazy.item(content = { Spacer(Modifier.height(8.dp)) })
    }
}
