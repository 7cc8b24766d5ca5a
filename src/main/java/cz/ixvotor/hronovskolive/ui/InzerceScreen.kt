package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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

import kotlinx.coroutines.launch

@Composable
fun InzerceScreen(state: AppState) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var ads by remember { mutableStateOf<List<Ad>?>(null) }
    var paid by remember { mutableStateOf<List<PaidAd>>(emptyList()) }
    var error by remember { mutableStateOf(false) }

    var showEditor by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<Ad?>(null) }
    var showOrder by remember { mutableStateOf(false) }
    var editPaid by remember { mutableStateOf<PaidAdOwn?>(null) }
    var paymentQr by remember { mutableStateOf<PaymentInfo?>(null) }
    var showMyPaid by remember { mutableStateOf(false) }

    // Výchozí filtr kategorie z uložených nastavení
    var adFilter by remember { mutableStateOf(state.prefs.defaultAdFilter) }

    fun reload() {
        scope.launch {
            try {
                ads = state.api.adsList()
                // A failed paid-ads request is swallowed and shown as no paid ads, so only a
                // failure of the private ads list switches the screen to the error state.
                paid = try { state.api.paidList() } catch (_: Exception) { emptyList() }
                error = false
            } catch (_: Exception) { error = true }
        }
    }
    // The Unit key makes the first load run only once, when the screen first enters composition.
    // Later loads happen only through reload().
    LaunchedEffect(Unit) { reload() }

    // The paid-ads management screen replaces this whole screen. The early return also keeps the
    // dialogs below from composing while it is open, and closing it reloads both lists.
    if (showMyPaid) {
        MyPaidScreen(state) { showMyPaid = false; reload() }
        return
    }

    ScreenScaffold(
        title = "Inzerce – Bazárek",
        subtitle = "👥 ${state.activeUsers} aktivních (7 dní)",
        onRefresh = { reload() },
        onAdd = { editing = null; showEditor = true }
    ) {
        Column(Modifier.padding(it).fillMaxSize()) {
            // The loading box shows only before the first successful load. After that, a failed
            // reload keeps the old list in ads but still shows the error view, because error takes
            // priority.
            if (ads == null && !error) {
                LoadingBox()
            } else if (error) {
                // Clearing error before reloading lets the loading box appear again if no list was
                // ever loaded.
                ErrorRetry("Nepodařilo se načíst inzeráty.") { error = false; reload() }
            } else {
                val list = ads ?: emptyList()
                LazyColumn(Modifier.fillMaxSize()) {
                    // --- Placené inzeráty ---
                    item { AdBookCard(onOrder = { showOrder = true }, onMyPaid = { showMyPaid = true }) }
                    if (paid.isNotEmpty()) {
                        item { SectionHeader("Placené inzeráty (${paid.size})") }
                        items(paid) { p -> PaidAdItem(p) }
                    }

                    // --- Soukromé inzeráty ---
                    item { SectionHeader("Soukromé inzeráty") }
                    item {
                        AdFilterRow(adFilter, state.prefs.defaultAdFilter,
                            onSelect = { adFilter = it },
                            onSetDefault = {
                                adFilter = it
                                state.prefs.defaultAdFilter = it
                            })
                    }
                    val filtered = when (adFilter) {
                        "PRODAM" -> list.filter { (it.category ?: "PRODAM") == "PRODAM" }
                        "KOUPIM" -> list.filter { it.category == "KOUPIM" }
                        "DARUJI" -> list.filter { it.category == "DARUJI" }
                        else -> list
                    }
                    if (filtered.isEmpty())
                        item { Text("V této kategorii není žádný inzerát.",
                            modifier = Modifier.padding(24.dp), color = Color.Gray) }
                    items(filtered) { ad ->
                        AdItem(ad, context = context, onEdit = {
                            editing = ad; showEditor = true
                        }, onDelete = {
                            scope.launch {
                                // A failed delete is ignored. The "smazán" toast and the reload
                                // run either way, so the reload shows whether the ad is really
                                // gone.
                                runCatching { state.api.deleteAd(ad.id) }
                                state.toast("Inzerát smazán.")
                                reload()
                            }
                        })
                    }
                }
            }
        }
    }

    if (showEditor) AdEditorDialog(editing, onDismiss = { showEditor = false },
        onSave = { text, image, category ->
            showEditor = false
            scope.launch {
                try {
                    editing?.let { state.api.updateAd(it.id, text, image, category) }
                        ?: state.api.createAd(text, image, category)
                    state.toast("Inzerát uložen.")
                } catch (_: Exception) { state.toast("Chyba při ukládání.") }
                // The reload runs after both success and failure, so the list always matches the
                // server after an attempt to save.
                reload()
            }
        })

    if (showOrder) OrderPaidDialog(state, onDismiss = { showOrder = false },
        onSaved = { info -> showOrder = false; paymentQr = info; reload() })

    editPaid?.let { own ->
        OrderPaidDialog(state, own, onDismiss = { editPaid = null },
            onSaved = { editPaid = null; reload() })
    }

    paymentQr?.let { info ->
        PaymentQrDialog(info) { paymentQr = null }
    }
}

@Composable
private fun AdEditorDialog(
    editing: Ad?, onDismiss: () -> Unit,
    onSave: (String, String?, String) -> Unit
) {
    var text by remember { mutableStateOf(editing?.text ?: "") }
    var imageB64 by remember { mutableStateOf<String?>(null) }
    // When editing, the ad's own category is kept. A null category falls back to PRODAM, matching
    // how the list filter treats it.
    var category by remember { mutableStateOf(editing?.category ?: "PRODAM") }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(Modifier.padding(16.dp)) {
                Text(if (editing == null) "Nový inzerát" else "Upravit inzerát",
                    fontSize = 18.sp, fontWeight = FontWeight.Bold)
                AdCategoryBadge(category)
                OutlinedTextField(value = text, onValueChange = { text = it },
                    label = { Text("Text inzerátu") }, modifier = Modifier.fillMaxWidth())
                if (imageB64 != null)
                    TextButton(onClick = { imageB64 = null }) { Text("Odebrat obrázek") }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss) { Text("Zrušit") }
                    TextButton(onClick = { onSave(text, imageB64, category) }) { Text("Uložit") }
                }
            }
        }
    }
}

@Composable
fun AdCategoryBadge(category: String) {
    val (color, label) = adCategoryInfo(category)
    Surface(shape = RoundedCornerShape(6.dp), color = color) {
        Text(label, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp))
    }
}

        @Composable
        private fun AdFilterRow(
            selected: String, defaultValue: String,
            onSelect: (String) -> Unit, onSetDefault: (String) -> Unit
        ) {
            // These keys must match the strings used by the filter in InzerceScreen and stored as
            // defaultAdFilter.
            val items = listOf("ALL" to "Vše", "PRODAM" to "Prodám", "KOUPIM" to "Koupím", "DARUJI" to "Daruji")
            Column {
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 4.dp)) {
                    items.forEach { (v, label) ->
                        val active = selected == v
                        Surface(
                            modifier = Modifier.padding(end = 6.dp).combinedClickable(
                                onLongClick = { onSetDefault(v) },   // podržení = výchozí
                                onClick = { onSelect(v) }
                            ),
                            shape = RoundedCornerShape(16.dp),
                            color = if (active) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.surfaceVariant
                        ) {
                            Text(
                                if (v == defaultValue) "★ $label" else label,
                                color = if (active) Color.White else MaterialTheme.colorScheme.onSurface,
                                fontSize = 14.sp,
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp)
                            )
                        }
                    }
                }
                Text("Tip: podržením kategorie ji nastavíš jako výchozí (★) při spuštění.",
                    color = Color.Gray, fontSize = 11.sp,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 2.dp))
            }
        }
