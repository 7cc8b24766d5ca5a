/*
 * Builds the ad listing for a lazy list in this order: a hint banner, paid-advertising buttons,
 * the paid ads, a category filter bar, then the regular ads or an empty message, and a bottom
 * spacer. InzerceListContent holds the screen's shared MutableState objects and passes them to
 * small action classes that buttons and menus invoke to change filters, open editors or share.
 * Changes made through cards end in reloadInzerceScreen, which receives the ads, paid and error
 * states.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cz.ixvotor.hronovskolive.data.Ad
import cz.ixvotor.hronovskolive.data.PaidAd
import cz.ixvotor.hronovskolive.data.PaidAdOwn
import cz.ixvotor.hronovskolive.ui.theme.adCategoryInfo

import kotlinx.coroutines.CoroutineScope

/**
 * Implements Function1<LazyListScope, Unit>, so an instance fits where a LazyListScope.() -> Unit
 * list body is expected; adList is what gets rendered, while ads is the state handed to reloads.
 */
internal class InzerceListContent(
    private val adList: List<Ad>,
    private val showOrder: MutableState<Boolean>,
    private val showMyPaid: MutableState<Boolean>,
    private val paid: MutableState<List<PaidAd>>,
    private val state: AppState,
    private val editPaid: MutableState<PaidAdOwn?>,
    private val scope: CoroutineScope,
    private val ads: MutableState<List<Ad>?>,
    private val error: MutableState<Boolean>,
    private val adFilter: MutableState<String>,
    private val context: Context,
    private val editing: MutableState<Ad?>,
    private val showEditor: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        listScope.item { InfoBanner("Podržením prstu na inzerátu se zobrazí možnosti (upravit, smazat, sdílet, nahlásit). Nový inzerát přidáš tlačítkem +.") }
        listScope.item { OrderFilterBar(showOrder, showMyPaid) }
        // Paid ads sit before the filter bar and are affected neither by the category filter nor
        // by muting; keys must be unique across the whole lazy list, paid and regular entries
        // together.
        listScope.items(paid.value, { it.id }) { item ->
            PaidAdCard(
                state,
                item,
                PaidAdEdit(item, editPaid),
                { reloadInzerceScreen(scope, state, ads, paid, error) },
                ShowOrderAction(showOrder),
            )
        }
        listScope.item { InzerceAdFilterBar(adFilter, state, context) }
        // Ads of the selected category (or all), without muted authors
        val filteredAds = adList.filter {
            (
                    adFilter.value == "ALL" ||
                            it.category == adFilter.value
                    ) &&
                    !state.isMuted(it.author.id)
        }
        // Example: ads A in X, B in X by a muted author, C in Y; filter X shows only A, ALL shows
        // A and C, and if nothing passes, a single message item replaces the list.
        if (filteredAds.isEmpty()) {
            listScope.item { EmptyAdsMessage(adList) }
        } else {
            listScope.items(filteredAds, { it.id }) { ad ->
                val mine = ad.author.id == state.myUserId
                // mine compares the author's id with state.myUserId and drives isOwner, the edit
                // menu entry and AdPostContent.
                InteractivePost(
                    state = state,
                    contentType = "ad",
                    contentId = ad.id,
                    author = ad.author,
                    isOwner = mine,
                    onDeleteOwn = { state.api.adsDelete(ad.id) },
                    extraActions = buildList {
                        // Sharing is offered on every ad, while editing is added below only for
                        // the viewer's own ads.
                        add(shareMenuAction(AdShareAction(context, ad)))
                        if (mine) {
                            // remember keyed on ad keeps one AdEditAction per ad across
                            // recompositions and builds a new one when the ad value changes.
                            val adEditAction = remember(ad) {
                                AdEditAction(ad, editing, showEditor)
                            }
                            add(editMenuAction(adEditAction))
                        }
                    },
                    onChanged = { reloadInzerceScreen(scope, state, ads, paid, error) },
                    content = AdPostContent(ad, state, mine),
                )
            }
        }
        // The trailing 80 dp gap lets the last entry scroll up past the list's bottom edge.
        listScope.item { Spacer(Modifier.height(80.dp)) }
    }
}

/** Tlačítka placené inzerce: objednat novou a moje placené inzeráty. */
@Composable
internal fun OrderFilterBar(showOrder: MutableState<Boolean>, showMyPaid: MutableState<Boolean>) {
    // Both buttons have weight 1f, so they split the row's width equally after the 8 dp spacer.
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Button(onClick = ShowOrderAction(showOrder), modifier = Modifier.weight(1f)) { Text("💳 Objednat placenou inzerci") }
        Spacer(Modifier.width(8.dp))
        OutlinedButton(onClick = ShowMyPaidAction(showMyPaid), modifier = Modifier.weight(1f)) { Text("Moje placené inzeráty") }
    }
}

/** „Upravit" u placeného inzerátu v seznamu; veřejný seznam nemá stav ani VS, zůstanou prázdné. */
internal class PaidAdEdit(private val ad: PaidAd, private val editPaid: MutableState<PaidAdOwn?>) : () -> Unit {
    override fun invoke() {
        // Arguments are positional, so reordering PaidAdOwn's parameters would shift values
        // between same-typed fields without a compile error.
        editPaid.value = PaidAdOwn(ad.id, ad.title, ad.text, ad.images, "", "", ad.createdAt, null, ad.expiresAt)
    }
}

/** Filtr kategorií; podržení uloží výchozí filtr. */
@Composable
internal fun InzerceAdFilterBar(adFilter: MutableState<String>, state: AppState, context: Context) {
    // Selecting changes only the current filter; the set-default callback also stores it in prefs
    // for start-up and confirms with a toast.
    AdFilterRow(adFilter.value, state.prefs.defaultAdFilter,
        onSelect = { adFilter.value = it },
        onSetDefault = {
            adFilter.value = it
            state.prefs.defaultAdFilter = it
            toast(context, "Filtr nastaven jako výchozí při spuštění.")
        })
}

internal class AdShareAction(private val context: Context, private val ad: Ad) : () -> Unit {
    /**
     * The share heading joins a fixed label with the second component of adCategoryInfo for the
     * ad's category, followed by the ad text and image.
     */
    override fun invoke() = shareText(context, buildShareText("🏷️ Inzerát – ${adCategoryInfo(ad.category).second}", ad.text, ad.image))
}

internal class AdEditAction(
    private val ad: Ad, private val editing: MutableState<Ad?>, private val showEditor: MutableState<Boolean>,
) : () -> Unit {
    /**
     * editing is written before showEditor, so whatever reacts to the editor opening already finds
     * this ad.
     */
    override fun invoke() { editing.value = ad; showEditor.value = true }
}

/** Tělo karty inzerátu. */
internal fun AdPostContent(ad: Ad, state: AppState, mine: Boolean): @Composable ColumnScope.() -> Unit = {
    PostHeader(ad.author, ad.createdAt)
    Spacer(Modifier.height(6.dp))
    AdCategoryBadge(ad.category)
    Spacer(Modifier.height(6.dp))
    Text(ad.text, fontSize = 15.sp)
    PostImage(ad.image)
    ReactionBar(state, "ad", ad.id, ad.reactions)
}

/**
 * Shown when filtering and muting leave no ads; the text is the same whether adList itself is
 * empty or every ad was filtered out.
 */
@Composable
internal fun EmptyAdsMessage(adList: List<Ad>) {
    Text("V této kategorii není žádný inzerát.",
        modifier = Modifier.padding(24.dp), color = Color.Gray)
}
