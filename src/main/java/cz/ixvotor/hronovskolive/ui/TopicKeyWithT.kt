/*
 * Keys a topic as 't' plus its id, so id 5 gives t5.
 */
package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.Topic

internal object TopicKeyWithT : (Topic) -> Any {
    override fun invoke(topic: Topic): Any = "t${topic.id}"
}
