package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.PaidAdAdmin
import cz.ixvotor.hronovskolive.data.PaidAdOwn

// Item key for the paid ads list.
object PaidAdIdSelector : (PaidAdAdmin) -> Any {
    /**
     * Rows are keyed by ad id, so their state follows the ad, not its position.
     */
    override fun invoke(p: PaidAdAdmin): Any = p.id
}

// Klíč položek podle PaidAdOwn.id.
internal object OwnPaidAdIdSelector : (PaidAdOwn) -> Any {
    /**
     * The ad's id is the item key, so ads sharing an id share a key.
     */
    override fun invoke(ad: PaidAdOwn): Any = ad.id
}
