/*
 * Wraps the image state as a callback; passing null sets the stored image to null.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

class NewTopicImageSetter(private val image: MutableState<String?>) : Function1<String?, Unit> {

    override fun invoke(it: String?) {
        setNewTopicImage(image, it)
    }
}

fun setNewTopicImage(s: MutableState<String?>, v: String?) { s.value = v }
