/*
 * Builds the classified-ads screen. InzerceScreen keeps the ad list, paid ads, error flag and
 * dialog flags in remembered state. It loads data through reloadInzerceScreen on first composition
 * and again after every refresh, save, order or return from the own-paid-ads view. The body shows
 * a loader, a retry box or a lazy list built by InzerceListContent, and the dialogs are drawn
 * after the scaffold, each opened by its own state holder. AdEditorDialog wraps the editor
 * content, AdCategoryBadge renders a category label, and AdFilterRow renders the category filter
 * chips.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import cz.ixvotor.hronovskolive.data.Ad
import cz.ixvotor.hronovskolive.data.PaidAd
import cz.ixvotor.hronovskolive.data.PaidAdOwn
import cz.ixvotor.hronovskolive.data.PaymentInfo
import cz.ixvotor.hronovskolive.ui.theme.adCategoryInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun InzerceScreen(state: AppState) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Null means the ads have not loaded yet, which keeps the loading state separate from an empty
    // list.
    val ads = remember { mutableStateOf<List<Ad>?>(null) }
    val paid = remember { mutableStateOf<List<PaidAd>>(emptyList()) }
    val error = remember { mutableStateOf(false) }

    val showEditor = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<Ad?>(null) }
    val showOrder = remember { mutableStateOf(false) }
    val editPaid = remember { mutableStateOf<PaidAdOwn?>(null) }
    // A non-null value opens the payment QR dialog. It is set only after a new paid ad is ordered
    // and is cleared when that dialog closes.
    var paymentQr by remember { mutableStateOf<PaymentInfo?>(null) }
    val showMyPaid = remember { mutableStateOf(false) }

    // Výchozí filtr kategorie z uložených nastavení
    val adFilter = remember { mutableStateOf(state.prefs.defaultAdFilter) }

    fun reload() = reloadInzerceScreen(scope, state, ads, paid, error)
    // The Unit key makes the first load run once on entry, not on every recomposition.
    LaunchedEffect(Unit) { reload() }

    // Returning early replaces the whole screen, including any open dialogs. Closing the
    // own-paid-ads view reloads, so changes made there appear here.
    if (showMyPaid.value) {
        MyPaidScreen(state) { showMyPaid.value = false; reload() }
        return
    }

    ScreenScaffold(
        title = "Inzerce – Bazárek",
        subtitle = "👥 ${state.activeUsers} aktivních (7 dní)",
        onRefresh = { reload() },
        onAdd = { editing.value = null; showEditor.value = true }
    ) {
        Column(Modifier.padding(it).fillMaxSize()) {
            // An error takes precedence: a failed reload hides the list even when earlier ads are
            // still held.
            if (ads.value == null && !error.value) {
                LoadingBox()
            } else if (error.value) {
                ErrorRetry("Nepodařilo se načíst inzeráty.", InzerceReloadAction(error, scope, state, ads, paid))
            } else {
                // With no error set, ads is already non-null here, so the fallback only satisfies
                // the type.
                val list = ads.value ?: emptyList()
                LazyColumn(Modifier.fillMaxSize(), content = InzerceListContent(list, showOrder, showMyPaid,
                    paid, state, editPaid, scope, ads, error, adFilter, context, editing, showEditor))
            }
        }
    }

    // The dialog closes before the request starts, and the save runs in the screen's scope.
    if (showEditor.value) AdEditorDialog(editing.value, onDismiss = { showEditor.value = false },
        onSave = { text, image, category ->
            showEditor.value = false
            scope.launch {
                try {
                    // A non-null editing ad updates that ad by its id; otherwise a new ad is
                    // created.
                    editing.value?.let { state.api.adsUpdate(it.id, text, image, category) }
                        ?: state.api.adsCreate(text, image, category)
                    toast(context, "Inzerát uložen.")
                } catch (_: Exception) { toast(context, "Chyba při ukládání.") }
                // The reload runs after both success and failure, so the list always matches the
                // server afterwards.
                reload()
            }
        })

    // When a new paid ad is ordered, the returned payment info is kept so its QR dialog can open.
    if (showOrder.value) OrderPaidDialog(state, onDismiss = { showOrder.value = false },
        onOrdered = { info -> showOrder.value = false; paymentQr = info; reload() })

    // The dialog is reused for editing an existing own paid ad, and no QR dialog follows.
    editPaid.value?.let { own ->
        OrderPaidDialog(state, own, onDismiss = { editPaid.value = null },
            onOrdered = { editPaid.value = null; reload() })
    }

    paymentQr?.let { info ->
        PaymentQrDialog(info) { paymentQr = null }
    }
}

/** Načte inzeráty i placené inzeráty znovu (InzerceScreen, InzerceListContent, ukládání). */
internal fun reloadInzerceScreen(
    scope: CoroutineScope, state: AppState, ads: MutableState<in List<Ad>>,
    paid: MutableState<List<PaidAd>>, error: MutableState<Boolean>,
) {
    scope.launch {
        try {
            // If the ads request fails, the catch sets only the error flag, and the previous ads
            // and paid ads stay as they were.
            ads.value = state.api.adsList()
            // A failed paid-ads request becomes an empty list instead of marking the whole screen
            // as failed.
            paid.value = try { state.api.paidList() } catch (_: Exception) { emptyList() }
            // The error is cleared only after the ads list has loaded.
            error.value = false
        } catch (_: Exception) { error.value = true }
    }
}

@Composable
private fun AdEditorDialog(
    editing: Ad?, onDismiss: () -> Unit,
    onSave: (String, String?, String) -> Unit
) {
    // Fields are seeded from the edited ad once. A new ad starts with empty text and the PRODAM
    // category.
    val text = remember { mutableStateOf(editing?.text ?: "") }
    // The image always starts null, even when an existing ad is edited.
    val imageB64 = remember { mutableStateOf<String?>(null) }
    val category = remember { mutableStateOf(editing?.category ?: "PRODAM") }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            // AdEditorDialogContent returns a composable lambda, and the trailing () invokes it at
            // once.
            AdEditorDialogContent(editing, category, text, imageB64, onDismiss, onSave)()
        }
    }
}

@Composable
fun AdCategoryBadge(category: String) {
    // adCategoryInfo supplies the badge colour and label for the category code.
    val (color, label) = adCategoryInfo(category)
    Surface(shape = RoundedCornerShape(6.dp), color = color) {
        Text(label, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp))
    }
}

        /**
         * The opt-in is needed for combinedClickable below.
         */
        @OptIn(ExperimentalFoundationApi::class)
        @Composable
        internal fun AdFilterRow(
            selected: String, defaultValue: String,
            onSelect: (String) -> Unit, onSetDefault: (String) -> Unit
        ) {
            // Codes are paired with labels. ALL is a filter value, not an ad category.
            val items = listOf("ALL" to "Vše", "PRODAM" to "Prodám", "KOUPIM" to "Koupím", "DARUJI" to "Daruji")
            Column {
                // Horizontal scrolling keeps every chip reachable on narrow screens.
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 4.dp)) {
                    items.forEach { (v, label) ->
                        val active = selected == v
                        // A tap selects the category and a long press stores it as the default.
                        // The two actions are independent.
                        Surface(
                            modifier = Modifier.padding(end = 6.dp).combinedClickable(
                                onLongClick = { onSetDefault(v) },   // podržení = výchozí
                                onClick = { onSelect(v) }
                            ),
                            shape = RoundedCornerShape(16.dp),
                            color = if (active) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.surfaceVariant
                        ) {
                            // The star follows the default, not the selection. For example, with
                            // KOUPIM selected and PRODAM as default, "★ Prodám" is unhighlighted
                            // and "Koupím" is highlighted.
                            Text(
                                if (v == defaultValue) "★ $label" else label,
                                color = if (active) Color.White else MaterialTheme.colorScheme.onSurface,
                                fontSize = 14.sp,
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp)
                            )
                        }
                    }
                }
                // The hint is shown on every render, whatever the selection.
                Text("Tip: podržením kategorie ji nastavíš jako výchozí (★) při spuštění.",
                    color = Color.Gray, fontSize = 11.sp,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 2.dp))
            }
        }
