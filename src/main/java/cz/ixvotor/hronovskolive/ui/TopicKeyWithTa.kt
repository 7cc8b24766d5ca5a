/*
 * Keys a topic as 'ta' plus its id, so id 5 gives ta5.
 */
package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.Topic

internal object TopicKeyWithTa : (Topic) -> Any {
    override fun invoke(topic: Topic): Any = "ta${topic.id}"
}
