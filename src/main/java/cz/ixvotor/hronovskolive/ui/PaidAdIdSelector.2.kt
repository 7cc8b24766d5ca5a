package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.PaidAdOwn

// Klíč položek podle PaidAdOwn.id.
internal object PaidAdIdSelector : (PaidAdOwn) -> Any {
    /**
     * The ad's id is the item key, so ads sharing an id share a key.
     */
    override fun invoke(ad: PaidAdOwn): Any = ad.id
}
