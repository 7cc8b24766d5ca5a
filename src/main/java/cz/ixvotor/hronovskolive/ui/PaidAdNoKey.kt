package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.PaidAdAdmin

/**
 * Returns a null key for every ad, which leaves the lazy list to key items by position.
 */
object PaidAdNoKey : (PaidAdAdmin) -> Any? {
    override fun invoke(p1: PaidAdAdmin) = null
}
