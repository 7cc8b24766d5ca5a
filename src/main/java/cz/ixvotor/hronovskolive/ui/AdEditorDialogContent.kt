/*
 * Draws the body of a dialog that creates or edits an ad. The category, text and image live in
 * MutableState holders passed in by the caller, so the caller can read what the user entered. The
 * class is called like a composable function. Each recomposition rebuilds the chips, the text
 * field, the image picker and the buttons from the current state values. Cancel goes to onDismiss,
 * and saving goes to onSave through SaveClick.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cz.ixvotor.hronovskolive.data.Ad

/**
 * A null existing means a new ad is being created. A non-null value changes the title and the save
 * label, and allows the hint about keeping the original photo.
 */
internal class AdEditorDialogContent(
    private val existing: Ad?,
    private val categoryState: MutableState<String>,
    private val textState: MutableState<String>,
    private val imageB64State: MutableState<String?>,
    private val onDismiss: () -> Unit,
    private val onSave: (String, String?, String) -> Unit,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Scrolling keeps the buttons reachable when the three-line text field and the image
        // picker make the column taller than the dialog.
        Column(modifier = Modifier.padding(20.dp).verticalScroll(rememberScrollState())) {
            Text(text = if (existing == null) "Nový inzerát" else "Upravit inzerát", style = MaterialTheme.typography.titleLarge)
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = "Typ inzerátu:", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                // Category key paired with its display label
                for ((key, label) in listOf("PRODAM" to "Prodám", "KOUPIM" to "Koupím", "DARUJI" to "Daruji")) {
                    // A chip shows as selected only when the stored value equals its key exactly,
                    // such as "KOUPIM". Any other value leaves all three chips unselected.
                    FilterChip(
                        selected = categoryState.value == key,
                        onClick = CategoryOptionClick(key, categoryState),
                        label = { OptionLabel(label)() },
                        modifier = Modifier.padding(end = 6.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedTextField(value = textState.value, onValueChange = TextChange(textState), modifier = Modifier.fillMaxWidth(), label = { Text("Text inzerátu") }, minLines = 3)
            Spacer(modifier = Modifier.height(12.dp))
            ImagePickerField(imageB64State.value, ImageChange(imageB64State))
            // The hint appears only when an ad with a photo is being edited and no new image has
            // been picked. Once imageB64State is set, the hint goes away.
            if (existing?.image != null && imageB64State.value == null) {
                Text(text = "Zachová se původní fotka (pokud nevybereš novou).", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) {
                    Text("Zrušit")
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Arguments are passed as text, image, category; SaveClick trims the text.
                Button(onClick = SaveClick(onSave, textState, imageB64State, categoryState), enabled = textState.value.trim().length > 0) {
                    // The Button's RowScope receiver is passed on, so the label is laid out inside
                    // the button's content row.
                    SaveButtonLabel(existing)(this)
                }
            }
        }
    }
}
