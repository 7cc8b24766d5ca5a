/*
 * Wraps the title state as a callback, so each new text overwrites the stored title.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

class NewTopicTitleSetter(private val title: MutableState<String>) : Function1<String, Unit> {

    override fun invoke(it: String) {
        setNewTopicTitle(title, it)
    }
}

fun setNewTopicTitle(s: MutableState<String>, v: String) { s.value = v }
