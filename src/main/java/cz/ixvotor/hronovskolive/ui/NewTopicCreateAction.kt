/*
 * Collects the new-topic form's title, body and image states into a single onCreate call; title
 * and body are trimmed, and the image is passed unchanged, possibly null.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

class NewTopicCreateAction(
    private val onCreate: (String, String, String?) -> Unit,
    private val title: MutableState<String>,
    private val body: MutableState<String>,
    private val image: MutableState<String?>
) : Function0<Unit> {

    /**
     * The values are read when this is invoked, not when it is constructed, so later edits to the
     * states are included.
     */
    override fun invoke() {
        onCreate(
            getNewTopicTitle(title).trim(),
            getNewTopicBody(body).trim(),
            getNewTopicImage(image)
        )
    }
}

fun getNewTopicTitle(s: MutableState<String>) = s.value
fun getNewTopicBody(s: MutableState<String>) = s.value
fun getNewTopicImage(s: MutableState<String?>) = s.value
