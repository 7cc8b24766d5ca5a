/*
 * Shows the private-message screens: a list of conversations and one thread with a send bar. Each
 * screen keeps its data in remembered MutableState that starts as null, which shows a loading box,
 * and becomes a list after the first API call, so null, empty and filled each map to their own
 * view. The conversation list loads once on entry. The thread reloads every five seconds through
 * loadDmThread, which sendDmMessage also calls after a successful send. Long-pressing someone
 * else's message stores it as the report target, and that opens the report dialog.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.ixvotor.hronovskolive.data.Author
import cz.ixvotor.hronovskolive.data.DmConversation
import cz.ixvotor.hronovskolive.data.DmMessage
import cz.ixvotor.hronovskolive.util.DateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ConversationsScreen(state: AppState, onOpenThread: (Author) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Null means not loaded yet, and LoadingBox stays on screen until reloadConversations writes a
    // list.
    val conversations = remember { mutableStateOf<List<DmConversation>?>(null) }
    // The Unit key runs this once per entry into composition, so the list is not refreshed while
    // the screen stays open.
    LaunchedEffect(Unit) { reloadConversations(scope, state, conversations) }

    Column(Modifier.fillMaxSize()) {
        DetailTopBar("Soukromé zprávy", onBack)
        val list = conversations.value
        when {
            list == null -> LoadingBox()
            list.isEmpty() -> EmptyBox("Zatím žádné soukromé zprávy.\nNapiš někomu přes „Napsat inzerentovi\" u inzerátu.")
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // LazyColumn keys must be unique, so each other user is expected to appear in at
                // most one conversation row.
                items(list, key = ::conversationKey) { ConversationItem(it, onOpenThread) }
            }
        }
    }
}

private fun reloadConversations(
    scope: CoroutineScope,
    state: AppState,
    conversations: MutableState<List<DmConversation>?>,
) {
    // The coroutine belongs to the composable's scope and is cancelled when the screen leaves
    // composition.
    scope.launch {
        try {
            conversations.value = state.api.dmConversations()
        } catch (e: Exception) {
            // Any failure becomes an empty list, so a network error shows the same empty-inbox
            // text as having no conversations.
            conversations.value = emptyList()
        }
    }
}

private fun conversationKey(c: DmConversation) = c.user.id

/** Řádek konverzace: avatar, přezdívka, poslední zpráva a čas, počet nepřečtených. */
@Composable
private fun ConversationItem(conv: DmConversation, onOpenThread: (Author) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable { onOpenThread(conv.user) }.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(conv.user.avatar, conv.user.nickname, 40)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            NickText(conv.user, 15)
            conv.lastText?.let { Text(it, color = Color.Gray, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
        Column(horizontalAlignment = Alignment.End) {
            conv.lastTime?.let { Text(DateUtils.format(it), color = Color.Gray, fontSize = 11.sp) }
            // The badge appears only for a positive unread count; zero hides it.
            if (conv.unread > 0) Badge { Text("${conv.unread}") }
        }
    }
}

@Composable
fun DmThreadScreen(state: AppState, other: Author, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val messages = remember { mutableStateOf<List<DmMessage>?>(null) }
    val draft = remember { mutableStateOf("") }
    // A non-null value here is what makes the report dialog visible.
    val reportTarget = remember { mutableStateOf<DmMessage?>(null) }
    val listState = rememberLazyListState()

    // Poll the thread for new messages every 5 seconds.
    LaunchedEffect(Unit) {
        // The loop ends only when the effect is cancelled as the screen leaves composition, and
        // delay is where that cancellation takes effect.
        while (true) {
            loadDmThread(state, other, messages)
            delay(5000)
        }
    }
    // Keyed on the list size, this scrolls only when the count changes, from null to loaded or for
    // example from 12 to 13 (scrolling to index 12). A poll that returns the same number of
    // messages leaves the user's scroll position alone.
    LaunchedEffect(messages.value?.size) {
        val count = messages.value?.size ?: 0
        if (count > 0) listState.animateScrollToItem(count - 1)
    }

    Column(Modifier.fillMaxSize()) {
        DetailTopBar(other.nickname, onBack)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            val list = messages.value
            when {
                list == null -> LoadingBox()
                list.isEmpty() -> EmptyBox("Napiš první zprávu uživateli ${other.nickname}.")
                else -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 10.dp), state = listState) {
                    items(list, key = ::messageKey) { MessageItem(it, state, reportTarget) }
                }
            }
        }

        Surface(shadowElevation = 8.dp) {
            Row(
                Modifier.fillMaxWidth().navigationBarsPadding().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    value = draft.value,
                    onValueChange = { draft.value = it },
                    placeholder = { InputPlaceholder() },
                    modifier = Modifier.weight(1f),
                    maxLines = 4,
                )
                IconButton(
                    onClick = DmThreadSendAction(scope, draft, state, other, context, messages),
                    enabled = draft.value.trim().isNotEmpty(),
                ) { SendIcon() }
            }
        }
    }

    reportTarget.value?.let { message ->
        ReportDialog(onDismiss = { reportTarget.value = null }) { reason ->
            reportTarget.value = null
            scope.launch { reportDmMessage(state, message, reason, context) }
        }
    }
}

internal suspend fun loadDmThread(state: AppState, other: Author, messages: MutableState<List<DmMessage>?>) {
    try {
        // Each successful poll replaces the whole list with the server's copy.
        messages.value = state.api.dmThread(other.id).messages
    } catch (e: Exception) {
        // Keep already shown messages when a refresh fails.
        if (messages.value == null) messages.value = emptyList()
    }
}

/** Odešle zprávu a znovu načte vlákno; chybu ukáže toastem. */
internal suspend fun sendDmMessage(
    state: AppState,
    other: Author,
    text: String,
    context: Context,
    messages: MutableState<List<DmMessage>?>,
) {
    try {
        // The thread is reloaded only if the send returns normally. If dmSend throws, the reload
        // is skipped and the toast shows. loadDmThread handles its own errors, so a failed reload
        // after a good send shows no toast.
        state.api.dmSend(other.id, text)
        loadDmThread(state, other, messages)
    } catch (e: Exception) {
        postErrorToast(context, e)
    }
}

private fun messageKey(m: DmMessage) = m.id

/** Bublina zprávy: vlastní vpravo, cizí vlevo; podržením cizí zprávy ji lze nahlásit. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MessageItem(msg: DmMessage, state: AppState, reportTarget: MutableState<DmMessage?>) {
    // This one comparison picks the bubble's side, its colour, and whether a long press can report
    // it.
    val mine = msg.senderId == state.myUserId
    Box(
        Modifier.fillMaxWidth().padding(vertical = 3.dp),
        contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Surface(
            modifier = Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(12.dp))
                .combinedClickable(onClick = {}, onLongClick = { if (!mine) reportTarget.value = msg }),
            shape = RoundedCornerShape(12.dp),
            color = if (mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                Text(msg.text, fontSize = 15.sp)
                // The timestamp goes through the same DateUtils.format as the conversation list,
                // so both screens show times the same way.
                Text(DateUtils.format(msg.createdAt), color = Color.Gray, fontSize = 10.sp)
            }
        }
    }
}
