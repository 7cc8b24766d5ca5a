/*
 * Function object that maps each inbox message to its id.
 */
package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.InboxMessage

internal object AdminInboxIdSelector : (InboxMessage) -> Int {
    override fun invoke(it: InboxMessage): Int = it.id
}
