/*
 * Callback that marks one fixed topic as the selected topic by writing it into shared state.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState
import cz.ixvotor.hronovskolive.data.Topic

internal class SelectTopicAction(
    private val topic: Topic,
    private val selected: MutableState<Topic?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = topic
    }
}
