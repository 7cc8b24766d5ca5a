package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
    messages: MutableState<List<ChatMessage>>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        OutlinedTextField(
            value = input.value,
            onValueChange = { input.value = it },
            modifier = Modifier.weight(1f),
            placeholder = { chatScreenLambda2() },
            maxLines = 4
        )
        // The send button stays disabled while the input is empty or only whitespace, so a blank
        // message never reaches the click handler.
        IconButton(

            onClick = { chatScreenClick(scope, input, replyTo, state, context, messages) },

            enabled = input.value.trim().isNotEmpty()
        ) { chatScreenLambda3() }
    }
}
