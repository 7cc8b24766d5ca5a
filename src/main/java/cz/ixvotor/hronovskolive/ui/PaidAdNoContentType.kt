package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.PaidAdAdmin

/**
 * Returns a null content type for every ad, so all rows of the paid list share one type.
 */
object PaidAdNoContentType : (PaidAdAdmin) -> Any? {
    override fun invoke(ad: PaidAdAdmin) = null
}
