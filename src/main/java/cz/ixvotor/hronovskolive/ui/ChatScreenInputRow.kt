/*
 * Shows a row where the user types and sends a chat message. Input, reply target and message list
 * are MutableState objects owned by the caller. InputChangeHandler builds the field's change
 * handler and SendMessageAction builds the send button's click handler from that shared state.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cz.ixvotor.hronovskolive.data.ChatMessage
import kotlinx.coroutines.CoroutineScope

@Composable
fun ChatScreenInputRow(
    input: MutableState<String>,
    scope: CoroutineScope,
    replyTo: MutableState<ChatMessage?>,
    state: AppState,
    context: Context,
    messages: MutableState<List<ChatMessage>?>
) {
    // navigationBarsPadding keeps the row above the system navigation bar, and the 8 dp padding is
    // added inside that.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the field all width the button leaves. maxLines = 4 stops it growing
        // taller as text wraps.
        OutlinedTextField(
            value = input.value,
            onValueChange = InputChangeHandler(input),
            modifier = Modifier.weight(1f),
            placeholder = { InputPlaceholder() },
            maxLines = 4
        )
        // Enabled only when the trimmed input is non-empty, so text like "  " cannot be sent. The
        // check is re-read on each recomposition because it reads input.value.
        IconButton(

            onClick = SendMessageAction(scope, input, replyTo, state, context, messages),

            enabled = input.value.trim().isNotEmpty()
        ) { SendIcon() }
    }
}

/** Nápověda v prázdném poli pro zprávu (chat i soukromé zprávy). */
@Composable
internal fun InputPlaceholder() = Text("Napiš zprávu…")

/** Ikona tlačítka Odeslat (chat i soukromé zprávy). */
@Composable
internal fun SendIcon() = Icon(Icons.AutoMirrored.Filled.Send, "Odeslat")
