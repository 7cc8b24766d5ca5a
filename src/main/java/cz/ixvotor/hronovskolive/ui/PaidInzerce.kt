package cz.ixvotor.hronovskolive.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.ixvotor.hronovskolive.data.PaidAd
import cz.ixvotor.hronovskolive.data.PaymentInfo
import cz.ixvotor.hronovskolive.util.QrUtils

/**
 * Smaže placenou inzerci; admin mazající cizí inzerci použije administrátorský endpoint.
 * Při chybě zobrazí toast „Chyba".
 */
suspend fun deleteAdAndNotify(
    state: AppState, isOwner: Boolean, ad: PaidAd,
    onChanged: () -> Unit, context: Context,
) {
    // An admin deleting someone else's ad uses the admin endpoint; an owner, even an admin, uses
    // the normal one. On failure, return early so onChanged never runs for an ad that wasn't
    // deleted.
    try { if (state.isAdmin() && !isOwner) state.api.adminPaidDelete(ad.id) else state.api.paidDelete(ad.id) }
    catch (_: Exception) { toast(context, "Chyba"); return }
    // onChanged runs only after a successful delete; its exception also shows "Chyba" instead of
    // escaping the coroutine.
    try { onChanged() } catch (_: Exception) { toast(context, "Chyba") }
}

@Composable
internal fun PaymentQrContent(
    bitmap: Bitmap, info: PaymentInfo,
    onDismiss: () -> Unit, context: Context,
) {
    // Scrolling keeps the save and close buttons reachable on short screens.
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
        InfoRow("Částka", "${info.amount} ${info.currency}")
        InfoRow("Účet", info.account)
        InfoRow("Variabilní symbol", info.variableSymbol)
        Spacer(Modifier.height(10.dp))
        Text(info.note, color = Color.Gray, fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))
        // The file name includes the variable symbol, so saved codes for different payments stay
        // apart.
        OutlinedButton(onClick = {
            val ok = QrUtils.saveToGallery(
                context, bitmap, "hronovsko_platba_vs_${info.variableSymbol}")
            toast(context, if (ok) "QR uloženo do galerie." else "Uložení se nezdařilo.")
        }) { Text("Uložit QR do galerie") }
        Spacer(Modifier.height(4.dp))
        Button(onDismiss, Modifier.fillMaxWidth()) { Text("Zavřít") }
    }
}
