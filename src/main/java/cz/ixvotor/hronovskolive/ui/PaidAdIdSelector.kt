package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.PaidAdAdmin

// Item key for the paid ads list.
object PaidAdIdSelector : (PaidAdAdmin) -> Any? {
    /**
     * Rows are keyed by ad id, so their state follows the ad, not its position.
     */
    override fun invoke(p: PaidAdAdmin): Any? = p.id
}
