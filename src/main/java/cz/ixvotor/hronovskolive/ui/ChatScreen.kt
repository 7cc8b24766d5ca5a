/*
 * Shows a chat screen that reloads the server's chat list every five seconds and lays out the
 * messages, an optional reply preview and an input row in one column. All screen state lives in
 * three remembered MutableState holders: the message list, the input text and the message being
 * replied to. These holders are passed down to the helper composables and can also be read and
 * written through the small accessor functions at the end of the file. Both the polling loop and
 * the manual refresh go through loadChat, which swaps in the whole list whenever a fetch succeeds.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.ixvotor.hronovskolive.data.ChatMessage
import cz.ixvotor.hronovskolive.util.DateUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ChatScreen(state: AppState) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Null means no fetch has finished yet, which shows the spinner. An empty list means the fetch
    // finished with no messages, which shows the empty prompt.
    val messages = remember { mutableStateOf<List<ChatMessage>?>(null) }
    val input = remember { mutableStateOf("") }
    val replyTo = remember { mutableStateOf<ChatMessage?>(null) }
    val listState = rememberLazyListState()

    // nacti + pollings kazdych ~5 s
    LaunchedEffect(Unit) {
        // The endless loop ends only when the screen leaves composition, because LaunchedEffect
        // then cancels its coroutine during the delay.
        while (true) {
            loadChat(state, messages)
            delay(5000)
        }
    }
    // na konec pri nove zprave
    LaunchedEffect(messages.value?.size) {
        val size = messages.value?.size ?: 0
        // The guard skips an empty or unloaded list, where size - 1 would be the invalid index -1.
        if (size > 0) listState.animateScrollToItem(size - 1)
    }

    ScreenScaffold(
        title = "Chat",
        subtitle = "👥 ${state.activeUsers} aktivních · posledních 24 h",
        onRefresh = { scope.launch { loadChat(state, messages) } },
    ) { pad ->
        Column(modifier = Modifier.padding(pad).fillMaxSize()) {
            InfoBanner("Podržením prstu na zprávě se zobrazí možnosti (odpovědět, nahlásit).")

            // seznam zprav
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                val list = messages.value
                when {
                    list == null -> LoadingBox()
                    list.isEmpty() -> EmptyBox("Zatím žádné zprávy.\nNapiš první!")
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp),
                        state = listState,
                        content = ChatMessagesContent(messages, state, replyTo, scope),
                    )
                }
            }

            // odpoved preview nad inputem
            if (replyTo.value != null) {
                Surface(color = MaterialTheme.colorScheme.surfaceVariant) {
                    // ReplyBarContent returns composable content, and the trailing call renders it
                    // inside the Surface.
                    ReplyBarContent(replyTo)()
                }
            }

            // input
            Surface(shadowElevation = 8.dp) {
                ChatScreenInputRow(input, scope, replyTo, state, ctx, messages)
            }
        }
    }
}

/**
 * On success the fetched list replaces the old one entirely. On failure an already loaded list is
 * kept as it is, so a failed poll does not blank the screen. Only a failure before any success
 * sets the list to empty, which moves the screen off the spinner.
 */
internal suspend fun loadChat(
    state: AppState,
    messages: MutableState<List<ChatMessage>?>,
) {
    try {
        messages.value = state.api.chatList()
    } catch (e: Exception) {
        if (messages.value == null) messages.value = emptyList()
    }
}

@Composable
internal fun ChatBubble(
    state: AppState,
    message: ChatMessage,
    repliedTo: ChatMessage?,
    onReply: () -> Unit,
    onChanged: () -> Unit,
) {
    Box(modifier = Modifier.padding(vertical = 4.dp)) {
        // The bubble body is passed as trailing content to InteractivePost, along with the reply
        // menu action in extraActions. isOwner is true when the author's id matches
        // state.myUserId.
        InteractivePost(
            state = state,
            contentType = "chat",
            contentId = message.id,
            author = message.author,
            isOwner = message.author.id == state.myUserId,
            extraActions = listOf(replyMenuAction(onReply)),
            onChanged = onChanged,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(message.author.avatar, message.author.nickname, 32)
                Spacer(Modifier.width(8.dp))
                NickText(message.author, 13)
                Spacer(Modifier.width(8.dp))
                Text(DateUtils.format(message.createdAt), color = Color.Gray, fontSize = 10.sp)
            }
            // The quote appears only when the caller has resolved a replied-to message. With null,
            // the bubble shows just the header and text.
            if (repliedTo != null) {
                Spacer(Modifier.height(4.dp))
                // The clip and the Surface shape use the same 6 dp corners, so the background and
                // any overflowing content share one outline.
                Surface(
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)),
                    shape = RoundedCornerShape(6.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) { ReplyQuote(repliedTo) }
            }
            Spacer(Modifier.height(4.dp))
            Text(message.text, fontSize = 15.sp)
        }
    }
}

/** Citace zprávy, na kterou se odpovídá: přezdívka tučně a dva řádky textu. */
@Composable
private fun ReplyQuote(repliedTo: ChatMessage) {
    Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
        Text(repliedTo.author.nickname, fontWeight = FontWeight.Bold, fontSize = 12.sp)
        Text(repliedTo.text, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * These plain functions read or replace the value of a state holder outside a composable body.
 * Each write triggers recomposition of whatever reads that holder.
 */
internal fun readInput(s: MutableState<String>) = s.value
internal fun writeInput(s: MutableState<String>, v: String) { s.value = v }
internal fun readReplyTo(s: MutableState<ChatMessage?>) = s.value
internal fun writeReplyTo(s: MutableState<ChatMessage?>, v: ChatMessage?) { s.value = v }
internal fun readMessages(s: MutableState<List<ChatMessage>?>) = s.value
