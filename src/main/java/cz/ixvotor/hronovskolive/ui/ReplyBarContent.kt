/*
 * Draws a one-row bar for the message being replied to: the author's nickname in bold, the message
 * text on one line, and a close button that clears the reply target. It reads the reply state on
 * every recomposition and dereferences it with !!, so it needs that state to hold a message
 * whenever it is drawn.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.ixvotor.hronovskolive.data.ChatMessage

internal class ReplyBarContent(
    private val replyToState: MutableState<ChatMessage?>,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label is the Czech phrase "Odpověď pro" followed by the author's nickname and a
            // colon.
            Text(
                text = "Odpověď pro ${readReplyTo(replyToState)!!.author.nickname}: ",
                fontWeight = FontWeight.Bold,
                fontSize = 13.sp,
            )
            Text(
                text = readReplyTo(replyToState)!!.text,
                modifier = Modifier.weight(1.0f),
                fontSize = 13.sp,
                maxLines = 1,
            )
            IconButton(
                onClick = { writeReplyTo(replyToState, null) },
                modifier = Modifier.size(28.dp),
            ) {
                Icon(Icons.Default.Close, contentDescription = null)
            }
        }
    }
}
