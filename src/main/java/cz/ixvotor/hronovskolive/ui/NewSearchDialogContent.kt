/*
 * Renders a scrollable form for a new "Hledá se" post: a single-line title field, a multi-line
 * description field, an image picker, and cancel and create buttons. The three field values live
 * in MutableState objects supplied by the caller, so the caller owns the draft and sees every
 * edit. Invoking the instance as a function inside composition draws the form, and the change
 * handlers write back into those same states. Dismissal and creation are forwarded to the two
 * constructor callbacks.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class NewSearchDialogContent(
    private val title: MutableState<String>,
    private val text: MutableState<String>,
    private val img: MutableState<String?>,
    private val onDismiss: () -> Unit,
    private val onCreate: (String, String, String?) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The column scrolls, so the form stays reachable when its content is taller than the
        // space the dialog gives it.
        Column(
            Modifier
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            Arrangement.Top,
            Alignment.Start
        ) {
            Text(
                "Nový příspěvek – Hledá se", style = MaterialTheme.typography.titleLarge,
                modifier = Modifier
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                title.value, onValueChange = remember {
                    TitleInput(title)
                }, modifier = Modifier.fillMaxWidth(),
                label = { Text("Co hledáš") },
                singleLine = true
            )
            Spacer(Modifier.height(10.dp))
            // There is no singleLine here, and minLines = 3, so the field starts three lines tall
            // and grows with the text.
            OutlinedTextField(
                text.value,
                onValueChange = remember { TextInput(text) },
                modifier = Modifier.fillMaxWidth(),

                label = { Text("Popis") },
                minLines = 3
            )
            Spacer(Modifier.height(12.dp))
            // img.value is null while no image is chosen; the picker handler is remembered once,
            // like the text handlers.
            ImagePickerField(
                current = img.value,
                onPicked = remember { ImgInput(img) }
            )
            Spacer(Modifier.height(16.dp))
            Row(Modifier.fillMaxWidth(), Arrangement.End, Alignment.Top) {
                // onDismiss is passed through unchanged and nothing here clears the fields, so
                // whether the draft survives is up to the state holder.
                TextButton(
                    onClick = onDismiss, modifier = Modifier,
                    content = { Text("Zrušit") }
                )
                Spacer(Modifier.width(8.dp))
                // Create stays disabled until title and text each contain a non-whitespace
                // character; the image may be empty. The click action is rebuilt when onCreate
                // changes, reads state at click time, and passes trimmed values.
                Button(
                    onClick = remember(onCreate) {
                        CreateClick(onCreate, title, text, img)
                    },
                    modifier = Modifier,
                    enabled = title.value.trim().isNotEmpty() &&

                            text.value.trim().isNotEmpty(),
                    content = { Text("Přidat") }
                )
            }
        }
    }
}
