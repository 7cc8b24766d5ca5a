package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import cz.ixvotor.hronovskolive.data.Ad
import cz.ixvotor.hronovskolive.data.PaidAd
import cz.ixvotor.hronovskolive.data.PaidAdOwn

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the ad list rows in a fixed order: header, order filter bar, paid ads, category filter
 * bar, then ordinary ads and a footer.
 */
private class InzerceListContent(
    private val adList: List<Ad>,
    private val showOrder: MutableState<Boolean>,
    private val showMyPaid: MutableState<Boolean>,
    private val paid: MutableState<List<PaidAd>>,
    private val state: AppState,
    private val editPaid: MutableState<PaidAdOwn?>,
    private val scope: CoroutineScope,
    private val ads: MutableState<List<Ad>>,
    private val error: MutableState<Boolean>,
    private val adFilter: MutableState<String>,
    private val context: Context,
    private val editing: MutableState<Ad?>,
    private val showEditor: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        LazyColumn.item(content = `ComposableSingletons$InzerceScreenKt`.INSTANCE.`getLambda_1$app_release`())
        LazyColumn.item { OrderFilterBar(showOrder, showMyPaid) }
        // Paid ads are keyed by id, so ids must be unique within the list, and row state follows
        // an ad when the list changes.
        LazyColumn.items(paid.value, { it.id }) { item ->
            PaidAdCard(
                state,
                item,
                PaidAdEdit(item, editPaid),
                PaidAdDelete(scope, state, ads, paid, error),
            )
        }
        LazyColumn.item { InzerceAdFilterBar(adFilter, state, context) }
        // Ads of the selected category (or all), without muted authors
        val filteredAds = adList.filter {
            (
                    adFilter.value == "ALL" ||
                            it.category == adFilter.value
                    ) &&
                    !state.isMuted(it.author.id)
        }
        // If the category filter or muting leaves nothing, a single message row replaces the ad
        // rows.
        if (filteredAds.isEmpty()) {
            LazyColumn.item { EmptyAdsMessage(adList) }
        } else {
            LazyColumn.items(filteredAds, { it.id }) { ad ->
                val mine = ad.author.id == state.myUserId
                InteractivePost(
                    state = state,
                    entityType = "ad",
                    entityId = ad.id,
                    author = ad.author,
                    mine = mine,
                    onMuteToggle = AdMuteToggle(state, ad),
                    menuActions = buildList {
                        add(shareMenuAction(AdShareAction(context, ad)))
                        if (mine) {
                            // Keyed on the ad, so recompositions reuse the same edit action until
                            // that ad changes.
                            val adEditAction = remember(ad) {
                                AdEditAction(ad, editing, showEditor)
                            }
                            add(editMenuAction(adEditAction))
                        }
                    },
                    onDelete = AdDeleteAction(scope, state, ads, paid, error),
                    content = AdPostContent(ad, state, mine),
                )
            }
        }
        LazyColumn.item(content = `ComposableSingletons$InzerceScreenKt`.INSTANCE.`getLambda_5$app_release`())
    }
}
