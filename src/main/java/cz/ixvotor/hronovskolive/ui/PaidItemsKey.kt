/*
 * Maps a list index to the key computed for that paid ad.
 */
package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.PaidAdOwn

class PaidItemsKey(
    private val key: (PaidAdOwn) -> Any,
    private val items: List<PaidAdOwn>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
