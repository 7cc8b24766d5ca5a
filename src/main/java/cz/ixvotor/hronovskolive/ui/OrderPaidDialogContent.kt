/*
 * Renders the form body of the paid-ad dialog, which orders a new ad when own is null and edits an
 * existing one otherwise. The caller owns every form value through the passed MutableState and
 * SnapshotStateList holders. Each input writes back to those holders through a setter object built
 * from the holder. The submit button hands the same holders, the scope and the callbacks to
 * OrderPaidSubmitAction, and it is enabled only while the form passes the check below.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.ixvotor.hronovskolive.data.PaidAdOwn
import cz.ixvotor.hronovskolive.data.PaymentInfo
import kotlinx.coroutines.CoroutineScope

/**
 * The own parameter selects the mode: null means a new order, and non-null means editing that ad.
 * In edit mode the agreement checkbox is hidden, but the submit button still requires
 * agreed.value, so the caller must set agreed to true first.
 */
@Composable
internal fun OrderPaidDialogContent(
    own: PaidAdOwn?,
    images: SnapshotStateList<String>,
    title: MutableState<String>,
    text: MutableState<String>,
    agreed: MutableState<Boolean>,
    onDismiss: () -> Unit,
    submitting: MutableState<Boolean>,
    scope: CoroutineScope,
    state: AppState,
    onOrdered: (PaymentInfo?) -> Unit,
    context: Context,
) {
    // The column scrolls vertically, so the buttons at the bottom stay reachable when the text
    // fields and the three pickers are taller than the dialog.
    Column(
        Modifier
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        Text(
            if (own == null) "Objednat inzerci" else "Upravit inzerát",
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            title.value, OrderPaidTitleSetter(title), Modifier.fillMaxWidth(),
            label = { Text("Nadpis") },
            singleLine = true,
        )
        Spacer(Modifier.height(10.dp))
        // There is no maxLines limit, so the text field keeps growing with its content; the
        // column's scrolling absorbs that growth.
        OutlinedTextField(
            text.value, OrderPaidTextSetter(text),
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Text inzerátu") },
            minLines = 4,
        )
        Spacer(Modifier.height(12.dp))
        Text("Obrázky (max 3, nepovinné):", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // images must hold at least 3 entries, or images[i] throws. An empty string in a slot is
        // passed to the picker as it stands; the submit action leaves empty slots out.
        repeat(3) { i ->
            Spacer(Modifier.height(6.dp))
            ImagePickerField(images[i], OrderPaidImageSetter(images, i))
        }
        Spacer(Modifier.height(16.dp))
        // The terms notice and the checkbox are shown only when ordering a new ad.
        if (own == null) {
            // Souhlas se smluvními podmínkami.
            Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                Text("Podmínky placené inzerce", Modifier.padding(12.dp), fontSize = 12.sp)
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = agreed.value, onCheckedChange = OrderPaidAgreedSetter(agreed))
                Text("Souhlasím s podmínkami", fontSize = 13.sp)
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { Text("Zrušit") }
            Spacer(Modifier.width(8.dp))
            // The title and text are trimmed before the check, so a title of "  " disables the
            // button while " a " counts as filled. The button also stays disabled while submitting
            // is true.
            val enabled = title.value.trim().isNotEmpty() && text.value.trim().isNotEmpty() && agreed.value && !submitting.value
            Button(
                enabled = enabled,
                onClick = OrderPaidSubmitAction(scope, submitting, own, state, images, onOrdered, context, title, text),
            ) { Text(if (own == null) "Objednat inzerci" else "Uložit změny") }
        }
    }
}
