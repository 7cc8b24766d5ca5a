/*
 * Wraps the body state as a one-argument callback, so each new text replaces the stored body.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

class NewTopicBodySetter(private val body: MutableState<String>) : Function1<String, Unit> {

    override fun invoke(it: String) {
        setNewTopicBody(body, it)
    }
}

fun setNewTopicBody(s: MutableState<String>, v: String) { s.value = v }
