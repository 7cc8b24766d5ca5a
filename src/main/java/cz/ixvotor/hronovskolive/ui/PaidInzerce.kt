/*
 * Paid ad UI: a feed card with share, edit, delete and private-message actions, a dialog for
 * ordering or editing a paid ad, a payment dialog with a QR code and variable symbol, and a screen
 * listing the user's own paid ads with status chips. Deletion runs through deleteAdAndNotify in a
 * coroutine after a confirmation dialog. MyPaidScreen keeps the list, the ad being edited and the
 * pending payment in remembered state. A non-null editing or payment value opens the matching
 * dialog, and a finished edit triggers reload.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Smaže placenou inzerci; admin mazající cizí inzerci použije administrátorský endpoint.
 * Při chybě zobrazí toast „Chyba".
 */
suspend fun deleteAdAndNotify(
    state: AppState, isOwner: Boolean, ad: PaidAd,
    onChanged: () -> Unit, context: Context,
) {
    // An admin who is also the author still goes through the ordinary paidDelete, because the
    // admin endpoint is chosen only when isOwner is false.
    try { if (state.isAdmin && !isOwner) state.api.adminPaidDelete(ad.id) else state.api.paidDelete(ad.id) }
    catch (_: Exception) { toast(context, "Chyba"); return }
    // Reached only after a successful delete, since the catch above returns. An exception thrown
    // by onChanged itself ends in the same error toast instead of propagating into the launching
    // coroutine.
    try { onChanged() } catch (_: Exception) { toast(context, "Chyba") }
}

/**
 * Body of the payment dialog when a QR bitmap exists. The column scrolls vertically, so the 240 dp
 * image, the info rows and the buttons stay reachable when they exceed the dialog height.
 */
@Composable
internal fun PaymentQrContent(
    bitmap: Bitmap, info: PaymentInfo,
    onDismiss: () -> Unit, context: Context,
) {
    Column(
        Modifier
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.QrCode2, null, Modifier.size(32.dp), tint = MaterialTheme.colorScheme.primary)
        Text("Platba za inzerci", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(12.dp))
        Image(bitmap.asImageBitmap(), "QR platba", Modifier.size(240.dp))
        Spacer(Modifier.height(12.dp))
        // Amount and currency are joined with a space, so amount 200 with currency CZK shows as
        // "200 CZK".
        InfoRow("Částka", "${info.amount} ${info.currency}")
        InfoRow("Účet", info.account)
        InfoRow("Variabilní symbol", info.variableSymbol)
        Spacer(Modifier.height(10.dp))
        Text(info.note, color = Color.Gray, fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))
        // The saved file name carries the variable symbol, so symbol 12345 gives
        // hronovsko_platba_vs_12345. The toast reports whatever saveToGallery returned.
        OutlinedButton(onClick = {
            val ok = QrUtils.saveToGallery(
                context, bitmap, "hronovsko_platba_vs_${info.variableSymbol}")
            toast(context, if (ok) "QR uloženo do galerie." else "Uložení se nezdařilo.")
        }) { Text("Uložit QR do galerie") }
        // If the clipboard service lookup returns null, let skips both the copy and the toast, and
        // the button does nothing.
        OutlinedButton(onClick = { context.getSystemService(Context.CLIPBOARD_SERVICE)?.let { (it as ClipboardManager).setPrimaryClip(ClipData.newPlainText("vs", info.variableSymbol)); toast(context, "VS zkopírováno.") } }) { Text("📋 Symbol") }
        Spacer(Modifier.height(4.dp))
        // Closing is left to the caller through onDismiss, because the caller owns whether this
        // dialog is composed.
        Button(onDismiss, Modifier.fillMaxWidth()) { Text("Zavřít") }
    }
}

/**
 * Ownership comes from comparing the author's id with state.myUserId. It decides which menu
 * entries appear, whether the order button shows, and which delete endpoint is used.
 */
@Composable
fun PaidAdCard(state: AppState, ad: PaidAd, onEdit: () -> Unit, onChanged: () -> Unit, onOrder: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isOwner = ad.author.id == state.myUserId
    // Either delete menu entry sets this flag. While it is true, the confirmation dialog below is
    // composed.
    var confirmDelete by remember { mutableStateOf(false) }

    // The menu is rebuilt on every recomposition. An admin viewing someone else's ad gets share,
    // Smazat (admin) and Napsat soukromě. An owner who is also an admin gets both delete entries,
    // and both open the same dialog.
    val actions = buildList {
        // The share text uses only the first image, or null when the ad has none.
        add(shareMenuAction { shareText(context, buildShareText("🏷️ Placená inzerce – ${ad.title}", ad.text, ad.images.firstOrNull())) })
        if (isOwner) add(editMenuAction { onEdit() })
        if (isOwner) add(MenuAction("Smazat", { Icon(Icons.Filled.Delete, contentDescription = null) }) { confirmDelete = true })
        if (state.isAdmin) add(MenuAction("Smazat (admin)", { Icon(Icons.Filled.Delete, contentDescription = null) }) { confirmDelete = true })
        if (!isOwner) add(MenuAction("Napsat soukromě", { Icon(Icons.Filled.Email, contentDescription = null) }, paidAdCardDmAction(state, ad)))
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
        // One PostImage is rendered per entry, in list order; an empty list adds nothing.
        ad.images.forEach { PostImage(it) }
        Spacer(Modifier.height(6.dp))
        Text("Inzerent: ${ad.author.nickname} · ${DateUtils.format(ad.createdAt)}", color = Color.Gray, fontSize = 11.sp)

        // Only non-owners get the order button. Its click calls onOrder, which does nothing by
        // default.
        if (!isOwner) {
            OutlinedButton(onClick = onOrder, modifier = Modifier.padding(top = 8.dp)) {
                Text("💳 Objednat podobnou inzerci")
            }
        }
    }

    // The confirmation sits outside PostCard, so it is not part of the card's layout. onConfirm
    // clears the flag before the request, so the dialog closes immediately. onChanged runs only if
    // the delete succeeds; an admin deleting someone else's ad uses the admin endpoint.
    if (confirmDelete) {
        ConfirmDialog(
            title = "Smazat inzerát",
            message = "Opravdu smazat tento placený inzerát?",
            confirmText = "Smazat",
            onConfirm = {
                confirmDelete = false
                scope.launch { deleteAdAndNotify(state, isOwner, ad, onChanged, context) }
            },
            onDismiss = { confirmDelete = false }
        )
    }
}

/**
 * The form state is held here and passed down to OrderPaidDialogContent. With own set, title and
 * text start from that ad; otherwise they start empty.
 */
@Composable
fun OrderPaidDialog(state: AppState, own: PaidAdOwn? = null, onDismiss: () -> Unit, onOrdered: (PaymentInfo?) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no key, so the fields are seeded from own only on first composition. A
    // different own passed later does not reset them.
    val title = remember { mutableStateOf(own?.title ?: "") }
    val text = remember { mutableStateOf(own?.text ?: "") }
    // There are three fixed image slots, and "" marks an empty one; the submit action sends only
    // the filled slots, in slot order, so a gap in the middle is dropped.
    val images = remember { mutableStateListOf("", "", "") }
    // Agreement starts ticked only when editing an existing ad (own non-null); a new order begins
    // unticked.
    val agreed = remember { mutableStateOf(own != null) }
    val submitting = remember { mutableStateOf(false) }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            OrderPaidDialogContent(own, images, title, text, agreed, onDismiss, submitting, scope, state, onOrdered, context)
        }
    }
}

/**
 * The dialog disappears only when the caller stops composing it after onDismiss, as MyPaidScreen
 * does by clearing showPayment.
 */
@Composable
fun PaymentQrDialog(info: PaymentInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The QR bitmap is regenerated only when the spayd string changes. With a bitmap the dialog
    // shows PaymentQrContent; a null result shows the body below, with the symbol and amount.
    val bitmap = remember(info.spayd) { QrUtils.generate(info.spayd) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            if (bitmap != null) PaymentQrContent(bitmap, info, onDismiss, context)
            else Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                Row {
                    // weight(1f) gives the title the row's free width, which keeps the close icon
                    // at the right edge.
                    Text("Platba za inzerát", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = "Zavřít") }
                }
                Text("Inzerát se publikuje do 24 hodin po úspěšné platbě (admin schvaluje).", fontSize = 13.sp, color = Color.Gray)
                Spacer(Modifier.height(8.dp))
                // The reference is hidden when id is 0 (not sent).
                if (info.id != 0) Text("Reference objednávky: ${info.id}", fontSize = 12.sp, color = Color.Gray)
                Spacer(Modifier.height(12.dp))

                bitmap?.let { Image(it.asImageBitmap(), contentDescription = "QR platba", modifier = Modifier.size(220.dp).align(Alignment.CenterHorizontally)) }

                Spacer(Modifier.height(12.dp))
                InfoRow("Variabilní symbol", info.variableSymbol)
                // This body shows amountText, whereas PaymentQrContent builds the amount from
                // amount and currency.
                InfoRow("Částka", info.amountText)
                Spacer(Modifier.height(8.dp))
                Row {
                    OutlinedButton(onClick = { context.getSystemService(android.content.Context.CLIPBOARD_SERVICE)?.let { (it as ClipboardManager).setPrimaryClip(ClipData.newPlainText("vs", info.variableSymbol)); toast(context, "VS zkopírováno.") } }, modifier = Modifier.weight(1f)) { Text("📋 Symbol") }
                }
            }
        }
    }
}

/**
 * The label is bold and gets a trailing colon and space. Top alignment keeps the label level with
 * the first line when a long value wraps.
 */
@Composable
internal fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        Text("$label: ", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text(value, fontSize = 14.sp)
    }
}

// ---- "Moje placené inzeráty" screen -----------------------------------------

@Composable
fun MyPaidScreen(state: AppState, onBack: () -> Unit) {
    // Coroutines launched by reload run in this scope and are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Null means not loaded yet and shows the spinner. reload replaces it with a list, which is
    // empty on failure.
    val items = remember { mutableStateOf<List<PaidAdOwn>?>(null) }
    val editing = remember { mutableStateOf<PaidAdOwn?>(null) }
    val showPayment = remember { mutableStateOf<PaymentInfo?>(null) }

    // The Unit key runs the initial load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload(scope, state, items) }

    Column(Modifier.fillMaxSize()) {
        DetailTopBar("Moje placené inzeráty", onBack)
        val list = items.value
        when {
            list == null -> LoadingBox()
            list.isEmpty() -> EmptyBox("Zatím nemáš žádnou placenou inzerci.")
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Keys and content types come from helpers over the same list snapshot.
                // PaidItemsContent builds the row for index i and receives the payment, editing
                // and list holders.
                items(list.size, PaidItemsKey(OwnPaidAdIdSelector, list), PaidItemsContentType(PaidItemsNoContentType, list)) { i ->
                    PaidItemsContent(list, scope, state, context, showPayment, editing, items)(this, i)
                }
            }
        }
    }

    // Composed after the column, so it overlays the list. onOrdered ignores the returned
    // PaymentInfo, closes the editor and reloads the list.
    editing.value?.let { ad ->
        OrderPaidDialog(state, own = ad, onDismiss = { editing.value = null }, onOrdered = { editing.value = null; reload(scope, state, items) })
    }
    // Dismissing sets showPayment to null, which removes the dialog from composition.
    showPayment.value?.let { info -> PaymentQrDialog(info) { showPayment.value = null } }
}

/**
 * Loads my paid ads. A failed load sets an empty list rather than leaving null, so the screen shows
 * the empty message instead of spinning forever. Each call starts its own coroutine, so when
 * reloads overlap, the last one to finish wins.
 */
internal fun reload(scope: CoroutineScope, state: AppState, items: MutableState<List<PaidAdOwn>?>) {
    scope.launch { try { items.value = state.api.paidMine() } catch (e: Exception) { items.value = emptyList() } }
}

@Composable
fun PaidStatusChip(status: String, expiresAt: String?) {
    // Any status other than approved or rejected, including an unknown or empty string, gets the
    // orange pending label. Approved with a null expiresAt shows Zveřejněno alone; with a date,
    // the formatted expiry is appended after "do".
    val (label, color) = when (status) {
        "approved" -> ("Zveřejněno" + (expiresAt?.let { " do ${DateUtils.format(it)}" } ?: "")) to Color(0xFF2E7D32)
        "rejected" -> "Zamítnuto" to Color(0xFFC62828)
        else -> "Čeká na platbu / schválení" to Color(0xFFF57C00)
    }
    Surface(shape = RoundedCornerShape(6.dp), color = color) {
        Text(label, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp))
    }
}
