package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

/**
 * Named callback for the image value, null included, that forwards it to setNewTopicImage.
 */
class NewTopicImageSetter(private val imageDelegate: MutableState<String?>) : Function1<String?, Unit> {

    override fun invoke(it: String?) {
        setNewTopicImage(imageDelegate, it)
    }
}

fun setNewTopicImage(s: MutableState<String?>, v: String?) { s.value = v }
