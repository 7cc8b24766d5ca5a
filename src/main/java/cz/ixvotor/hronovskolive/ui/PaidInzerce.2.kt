package cz.ixvotor.hronovskolive.ui

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import cz.ixvotor.hronovskolive.data.PaidAd
import cz.ixvotor.hronovskolive.data.PaidAdOwn
import cz.ixvotor.hronovskolive.data.PaymentInfo
import cz.ixvotor.hronovskolive.util.DateUtils
import cz.ixvotor.hronovskolive.util.QrUtils
import kotlinx.coroutines.launch

@Composable
fun PaidAdCard(state: AppState, ad: PaidAd, onEdit: () -> Unit, onChanged: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The owner check controls the edit and delete actions and hides the order button.
    val isOwner = ad.author.id == state.myUserId
    var confirmDelete by remember { mutableStateOf(false) }

    // The share action always comes first. An admin who also owns the ad gets both delete entries,
    // and both open the same confirmation.
    val actions = buildList {
        add(shareMenuAction { shareText(context, buildShareText("🏷️ Placená inzerce – ${ad.title}", ad.text, ad.images.firstOrNull())) })
        if (isOwner) add(editMenuAction { onEdit() })
        if (isOwner) add(MenuAction("Smazat", { Icon(Icons.Filled.Delete, contentDescription = null) }) { confirmDelete = true })
        if (state.isAdmin) add(MenuAction("Smazat (admin)", { Icon(Icons.Filled.Delete, contentDescription = null) }) { confirmDelete = true })
    }

    PostCard(menuActions = actions) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(4.dp), color = MaterialTheme.colorScheme.secondary) {
                Text("PLACENÁ", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp))
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(ad.title, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(ad.text, fontSize = 15.sp)
        ad.images.forEach { PostImage(it) }
        Spacer(Modifier.height(6.dp))
        Text("Inzerent: ${ad.author.nickname} · ${DateUtils.format(ad.createdAt)}", color = Color.Gray, fontSize = 11.sp)

        // Owners are not offered to order a similar ad for their own listing.
        if (!isOwner) {
            OutlinedButton(onClick = { orderPaidAd(state, ad) }, modifier = Modifier.padding(top = 8.dp)) {
                Text("💳 Objednat podobnou inzerci")
            }
        }
    }

    // The confirmation sits outside PostCard, so it is not part of the card's layout. onConfirm
    // clears the flag before the request, so the dialog closes immediately. onChanged runs only if
    // the delete succeeds.
    if (confirmDelete) {
        ConfirmDialog(
            title = "Smazat inzerát",
            message = "Opravdu smazat tento placený inzerát?",
            confirmText = "Smazat",
            onConfirm = {
                confirmDelete = false
                scope.launch {
                    try { state.api.paidDelete(ad.id); onChanged() }
                    catch (e: Exception) { toast(context, "Chyba: ${e.message}") }
                }
            },
            onDismiss = { confirmDelete = false }
        )
    }
}

@Composable
fun OrderPaidDialog(state: AppState, own: PaidAdOwn? = null, onDismiss: () -> Unit, onOrdered: (PaymentInfo) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var title by remember { mutableStateOf(own?.title ?: "") }
    var text by remember { mutableStateOf(own?.text ?: "") }
    // There are three fixed image slots, and null marks an empty one. filterNotNull sends only the
    // filled slots, in slot order, so a gap in the middle is dropped.
    val images = remember { mutableStateListOf<String?>(null, null, null) }
    // When editing, the box starts ticked, because the ad was already ordered under these terms.
    var agreed by remember { mutableStateOf(own != null) }
    var submitting by remember { mutableStateOf(false) }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                Row {
                    Text(if (own != null) "Upravit inzerát" else "Objednat placenou inzerci", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = "Zavřít") }
                }
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(title, { title = it }, label = { Text("Nadpis inzerátu") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(text, { text = it }, label = { Text("Text inzerátu") }, minLines = 4, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                Text("Obrázky (max 3):", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                ImagePickerRow(images)
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(agreed, { agreed = it })
                    Text("Souhlasím s podmínkami zveřejnění a ceny inzerce.", fontSize = 13.sp)
                }
                Spacer(Modifier.height(8.dp))
                if (own == null) {
                    Button(
                        onClick = {
                            if (title.isBlank() || text.isBlank()) { toast(context, "Vyplňte nadpis i text."); return@Button }
                            if (!agreed) { toast(context, "Pro pokračování musíte souhlasit s podmínkami."); return@Button }
                            submitting = true
                            scope.launch {
                                try {
                                    // agreed is always true here, because the check above returns
                                    // early otherwise.
                                    orderPaidAd(state, title, text, agreed, images.filterNotNull(), null)
                                        .let(onOrdered)
                                } catch (e: Exception) {
                                    toast(context, "Odeslání selhalo: ${e.message}")
                                } finally {
                                    submitting = false
                                }
                            }
                        },
                        enabled = !submitting,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text(if (submitting) "Odesílám…" else "Bezpečná platba") }
                } else {
                    Row {
                        OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("Zavřít") }
                        Spacer(Modifier.width(8.dp))
                        Button(
                            onClick = {
                                scope.launch {
                                    try {
                                        // A blank field falls back to the ad's current value, so
                                        // clearing a field in the editor keeps the old title or
                                        // text rather than emptying it.
                                        val req = PaidUpdateReq(title.ifBlank { own.title }, text.ifBlank { own.text }, images.filterNotNull(), null)
                                        // The toast fires before onOrdered. The empty
                                        // PaymentInfo() only signals success, and MyPaidScreen
                                        // responds by closing the editor and reloading.
                                        state.api.paidUpdate(own.id, req); toast(context, "Upraveno."); onOrdered(PaymentInfo())
                                    } catch (e: Exception) { toast(context, "Uložení selhalo.") }
                                }
                            },
                            modifier = Modifier.weight(1f)
                        ) { Text("Aktualizovat") }
                    }
                }
            }
        }
    }
}

@Composable
fun PaymentQrDialog(info: PaymentInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The QR bitmap is regenerated only when the spayd string changes. A null result skips the
    // image below, and the symbol and amount are still shown.
    val bitmap = remember(info.spayd) { QrUtils.generate(info.spayd) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                Row {
                    Text("Platba za inzerát", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = "Zavřít") }
                }
                Text("Inzerát se publikuje do 24 hodin po úspěšné platbě (admin schvaluje).", fontSize = 13.sp, color = Color.Gray)
                Spacer(Modifier.height(8.dp))
                // The reference is hidden when id is blank, as in a default PaymentInfo().
                if (info.id.isNotBlank()) Text("Reference objednávky: ${info.id}", fontSize = 12.sp, color = Color.Gray)
                Spacer(Modifier.height(12.dp))

                bitmap?.let { Image(it.asImageBitmap(), contentDescription = "QR platba", modifier = Modifier.size(220.dp).align(Alignment.CenterHorizontally)) }

                Spacer(Modifier.height(12.dp))
                InfoRow("Variabilní symbol", info.variableSymbol)
                InfoRow("Částka", info.amountText)
                Spacer(Modifier.height(8.dp))
                Row {
                    // If the clipboard service is unavailable, nothing is copied and no toast
                    // appears.
                    OutlinedButton(onClick = { context.getSystemService(android.content.Context.CLIPBOARD_SERVICE)?.let { (it as ClipboardManager).setPrimaryClip(ClipData.newPlainText("vs", info.variableSymbol)); toast(context, "VS zkopírováno.") } }, modifier = Modifier.weight(1f)) { Text("📋 Symbol") }
                }
            }
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        Text("$label: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text(value, fontSize = 14.sp)
    }
}

// ---- "Moje placené inzeráty" screen -----------------------------------------

@Composable
fun MyPaidScreen(state: AppState, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var items by remember { mutableStateOf<List<PaidAdOwn>?>(null) }
    var editing by remember { mutableStateOf<PaidAdOwn?>(null) }
    var showPayment by remember { mutableStateOf<PaymentInfo?>(null) }

    // A failed load sets an empty list rather than leaving null, so the screen shows the empty
    // message instead of spinning forever. Each call starts its own coroutine, so when reloads
    // overlap, the last one to finish wins.
    fun reload() { scope.launch { try { items = state.api.paidMine() } catch (e: Exception) { items = emptyList() } } }
    // The Unit key makes the load run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Column(Modifier.fillMaxSize()) {
        DetailTopBar("Moje placené inzeráty", onBack)
        when {
            items == null -> LoadingBox()
            // items is a delegated var, so it cannot be smart-cast; the null case is handled on
            // the line above, which makes !! hold here.
            items!!.isEmpty() -> EmptyBox("Zatím nemáš žádnou placenou inzerci.")
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Keying rows by id keeps each row's state when the list changes. Ids must be
                // unique, because LazyColumn throws on a duplicate key.
                items(items!!, key = { it.id }) { ad ->
                    Surface(shape = MaterialTheme.shapes.medium, tonalElevation = 0.dp, color = MaterialTheme.colorScheme.surface, modifier = Modifier.padding(8.dp).fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text(ad.title ?: "Můj placený inzerát", fontWeight = FontWeight.Bold, fontSize = 17.sp)
                            Text(ad.text ?: "", fontSize = 15.sp)
                            ad.images.forEach { PostImage(it) }
                            Spacer(Modifier.height(6.dp))
                            PaidStatusChip(ad.status, ad.expiresAt)
                            Spacer(Modifier.height(6.dp))
                            Row {
                                // Editing and paying are offered only while published is not 1.
                                if (ad.published != 1) {
                                    OutlinedButton(onClick = { editing = ad }, modifier = Modifier.weight(1f)) { Text("✏️ Upravit") }
                                    Spacer(Modifier.width(8.dp))
                                    if (ad.status == "pending") {
                                        Button(
                                            onClick = {
                                                scope.launch {
                                                    try {
                                                        // Only the first payment entry is used; an empty
                                                        // result shows the toast.
                                                        val info = state.api.paidOwnShowPayment(ad.id).firstOrNull()
                                                        if (info != null) showPayment = info else toast(context, "Platební údaje nejsou k dispozici.")
                                                    } catch (e: Exception) { toast(context, "Chyba: ${e.message}") }
                                                }
                                            },
                                            modifier = Modifier.weight(1f)
                                        ) {
                                            Text("💳 Zaplatit znovu")
                                        }
                                    }
                                } else {
                                    // This weighted spacer takes the place of the edit button, so
                                    // the cancel button keeps the same width and position.
                                    Spacer(Modifier.weight(1f))
                                }
                                Spacer(Modifier.width(8.dp))
                                // Cancel is offered in every state and reloads the list on
                                // success.
                                OutlinedButton(onClick = {
                                    scope.launch { try { state.api.paidCancel(ad.id); reload() } catch (e: Exception) { toast(context, "Chyba.") } }
                                }, modifier = Modifier.weight(1f)) { Text("❌ Zrušit") }
                            }
                        }
                    }
                }
            }
        }
    }

    // The editor closes on dismiss; a successful update also reloads the list.
    editing?.let { ad ->
        OrderPaidDialog(state, own = ad, onDismiss = { editing = null }, onOrdered = { editing = null; reload() })
    }
    showPayment?.let { info -> PaymentQrDialog(info) { showPayment = null } }
}

@Composable
fun PaidStatusChip(status: String, expiresAt: String?) {
    // Any status other than "approved" or "rejected", including an unknown one, shows as pending
    // in orange. An approved ad with no expiresAt shows the label without a date.
    val (label, color) = when (status) {
        "approved" -> ("Zveřejněno" + (expiresAt?.let { " do ${DateUtils.format(it)}" } ?: "")) to Color(0xFF2E7D32)
        "rejected" -> "Zamítnuto" to Color(0xFFC62828)
        else -> "Čeká na platbu / schválení" to Color(0xFFF57C00)
    }
    Surface(shape = RoundedCornerShape(6.dp), color = color) {
        Text(label, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp))
    }
}
