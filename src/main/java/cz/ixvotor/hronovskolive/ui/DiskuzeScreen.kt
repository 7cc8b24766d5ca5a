/*
 * Shows a discussion screen with three views: a list of topics loaded through state.api, a detail
 * view of one chosen topic with its comments, and a dialog for creating a new topic. DiskuzeScreen
 * keeps the selected topic, the loaded list, an error flag and the dialog flag in remembered
 * state. reloadDiskuzeScreen fills the list and the flag from a coroutine, and refresh, retry and
 * item reloads are handed the same holders. While a topic is selected, TopicDetail replaces the
 * list, and its back button clears the selection to return to the list.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import cz.ixvotor.hronovskolive.data.Topic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun DiskuzeScreen(state: AppState) {
    // The selection is remembered before the early return, so it survives while the detail is
    // shown. The state after the return is not composed during that time and is forgotten. Going
    // back therefore starts from the loading state, and LaunchedEffect loads the list again.
    val selected = remember { mutableStateOf<Topic?>(null) }
    selected.value?.let {
        TopicDetail(state, it) { selected.value = null }
        return
    }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val items = remember { mutableStateOf<List<Topic>?>(null) }
    val error = remember { mutableStateOf(false) }
    var showNew by remember { mutableStateOf(false) }

    // Runs once each time the list part enters composition. The load itself is launched in the
    // remembered scope, not in the effect's own coroutine.
    LaunchedEffect(Unit) { reloadDiskuzeScreen(scope, state, items, error) }

    ScreenScaffold(
        title = "Diskuze",
        subtitle = "👥 ${state.activeUsers} aktivních (7 dní)",
        onRefresh = ReloadAction(scope, state, items, error),
        onAdd = { showNew = true }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            InfoBanner(
                "Podržením prstu na příspěvku se zobrazí možnosti (smazat, nahlásit). " +
                "Klepnutím téma otevřeš, nové založíš tlačítkem +."
            )
            val list = items.value
            // The order of the cases matters. A null list with no error shows loading. An error
            // wins even when an older list is still held. A successful load of zero topics shows
            // the empty box. For example, if the first load fails, items stays null and error
            // becomes true, so the retry view appears.
            when {
                list == null && !error.value -> LoadingBox()
                error.value -> ErrorRetry("Nepodařilo se načíst témata.", ResetAndReloadAction(error, scope, state, items))
                list.isNullOrEmpty() -> EmptyBox("Zatím žádná témata.\nZalož první tlačítkem +.")
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    content = DiskuzeTopicListContent(list, state, selected, scope, items, error)
                )
            }
        }
    }

    // The dialog stays open while createTopicAndReload returns false, so the typed title, text and
    // image are kept for another attempt.
    if (showNew) {
        NewTopicDialog(
            onDismiss = { showNew = false },
            onCreate = { title, text, image ->
                scope.launch {
                    // The dialog closes once the topic is created; a failure keeps what was written.
                    if (createTopicAndReload(state, title, text, image, context, scope, items, error)) showNew = false
                }
            }
        )
    }
}

/** Loads the topic list into [items]; a failure sets [error]. */
fun reloadDiskuzeScreen(
    scope: CoroutineScope,
    state: AppState,
    items: MutableState<List<Topic>?>,
    error: MutableState<Boolean>
) {
    // Runs asynchronously. The caller returns at once, and the UI reacts when items or error
    // change.
    scope.launch {
        // On success the error flag is cleared, which moves the screen out of the retry view. On
        // failure items keeps whatever it held before, and only the flag is set.
        try { items.value = state.api.topicsList(); error.value = false } catch (e: Exception) { error.value = true }
    }
}

/**
 * Renders one topic as a list row. Long press, delete and report are handled by InteractivePost,
 * and a tap opens the topic through onOpen.
 */
@Composable
internal fun TopicItem(
    state: AppState,
    topic: Topic,
    onOpen: () -> Unit,
    onReload: () -> Unit
) {
    // Ownership is decided by comparing the author's id with state.myUserId. Only then is deletion
    // through topicsDelete offered. After a change, onReload lets the caller refetch the list.
    InteractivePost(
        state = state,
        contentType = "topic",
        contentId = topic.id,
        author = topic.author,
        isOwner = topic.author.id == state.myUserId,
        onDeleteOwn = { state.api.topicsDelete(topic.id) },
        onChanged = onReload,
        onClick = onOpen
    ) {
        PostHeader(topic.author, topic.createdAt)
        Spacer(Modifier.height(8.dp))
        Text(topic.title, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        // The preview text appears only when it is neither null nor blank, and it is cut to two
        // lines. The detail view shows it in full.
        if (!topic.text.isNullOrBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(topic.text, fontSize = 14.sp, color = Color.DarkGray, maxLines = 2)
        }
        PostImage(topic.image)
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.ChatBubbleOutline, null, Modifier.size(16.dp), tint = Color.Gray)
            Spacer(Modifier.width(4.dp))
            Text("${topic.commentCount} příspěvků", color = Color.Gray, fontSize = 12.sp)
        }
        // The content type "topic" matches the one given to InteractivePost, so reactions and post
        // actions refer to the same item.
        ReactionBar(state, "topic", topic.id, topic.reactions)
    }
}

@Composable
private fun TopicDetail(state: AppState, topic: Topic, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        DetailTopBar(topic.title, onBack)
        // Comments are loaded for this topic's id under the parent type "topic". The full topic
        // content is passed in as the header shown above them.
        CommentsSection(state = state, parentType = "topic", parentId = topic.id) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                PostHeader(topic.author, topic.createdAt)
                Spacer(Modifier.height(10.dp))
                Text(topic.title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                if (!topic.text.isNullOrBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(topic.text, fontSize = 15.sp)
                }
                PostImage(topic.image)
                ReactionBar(state, "topic", topic.id, topic.reactions)
            }
        }
    }
}

@Composable
private fun NewTopicDialog(
    onDismiss: () -> Unit,
    onCreate: (String, String, String?) -> Unit
) {
    // The form state lives inside the dialog, which is composed only while showNew is true.
    // Reopening the dialog therefore starts with empty fields and no image.
    val title = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    val image = remember { mutableStateOf<String?>(null) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(Modifier.padding(16.dp)) {
                Text("Nové téma", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(title.value, NewTopicTitleSetter(title), Modifier.fillMaxWidth(), label = { Text("Název") })
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(body.value, NewTopicBodySetter(body), Modifier.fillMaxWidth(), label = { Text("Text") })
                Spacer(Modifier.height(8.dp))
                // The picked photo arrives as base64, the form the API expects.
                ImagePickerField(image.value, NewTopicImageSetter(image))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss) { Text("Zrušit") }
                    // A title that is not blank is required; title and body are sent trimmed.
                    TextButton(
                        onClick = NewTopicCreateAction(onCreate, title, body, image),
                        enabled = title.value.isNotBlank()
                    ) { Text("Založit") }
                }
            }
        }
    }
}

/**
 * Colored top bar with a back arrow and a title, cut to one line. statusBarsPadding keeps the row
 * below the system status bar.
 */
@Composable
fun DetailTopBar(title: String, onBack: () -> Unit) {
    Surface(color = MaterialTheme.colorScheme.primary) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 8.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Filled.ArrowBack, contentDescription = "Zpět", tint = Color.White)
            }
            Text(title, color = Color.White, fontSize = 18.sp,
                fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}
