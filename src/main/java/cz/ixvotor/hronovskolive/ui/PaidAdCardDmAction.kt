/*
 * Makes a click handler that opens a DM with the ad author.
 */
package cz.ixvotor.hronovskolive.ui

import cz.ixvotor.hronovskolive.data.PaidAd

internal fun paidAdCardDmAction(state: AppState, ad: PaidAd): () -> Unit =
    { state.openDm(ad.author) }
