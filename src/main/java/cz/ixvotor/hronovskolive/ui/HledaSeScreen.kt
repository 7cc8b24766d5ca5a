/*
 * Shows the list of search posts loaded through state.api, with a full-screen detail view, a
 * dialog for new posts and a dialog for changing a post's status. Every view of the screen hangs
 * off remembered state. A non-null selected swaps the list for the detail view. items and error
 * are filled by reload, which the first composition, refresh, retry and each row's changes all
 * call. The new-post and status dialogs are drawn over the list while showNew or statusTarget is
 * set.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import cz.ixvotor.hronovskolive.data.SearchItem
import cz.ixvotor.hronovskolive.ui.theme.statusInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun HledaSeScreen(state: AppState) {
    // When this is non-null the detail replaces the whole screen and the early return skips the
    // list's remembered state. Going back recreates items as null, so the list shows loading and
    // reloads.
    val selected = remember { mutableStateOf<SearchItem?>(null) }
    val selectedItem = selected.value
    if (selectedItem != null) {
        SearchDetail(state, selectedItem) { selected.value = null }
        return
    }

    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val items = remember { mutableStateOf<List<SearchItem>?>(null) }
    val error = remember { mutableStateOf(false) }
    val showNew = remember { mutableStateOf(false) }
    // Holds the listing whose status is currently being changed.
    val statusTarget = remember { mutableStateOf<SearchItem?>(null) }

    // Runs once each time the list enters composition. reload launches its own coroutine on scope,
    // so this only starts the request.
    LaunchedEffect(Unit) { reload(scope, state, items, error) }

    ScreenScaffold(
        title = "Hledá se…",
        subtitle = "\uD83D\uDC65 ${state.activeUsers} aktivních (7 dní)",
        onRefresh = { reload(scope, state, items, error) },
        onAdd = { showNew.value = true },
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            InfoBanner("Podržením prstu na příspěvku se zobrazí možnosti (změnit status NALEZEN/NA STOPĚ, smazat, nahlásit). Nový přidáš tlačítkem +.")
            val list = items.value
            // The error branch comes before the list. If a refresh fails after a good load, items
            // still holds the old list but the error view is shown instead.
            when {
                list == null && !error.value -> LoadingBox()
                error.value -> ErrorRetry("Nepodařilo se načíst příspěvky.") {
                    // Clearing items as well as error makes the first branch show loading while
                    // the retry runs, instead of the previous list.
                    error.value = false; items.value = null
                    reload(scope, state, items, error)
                }
                // A null list with no error was caught by the first branch and a null list with an
                // error by the second. So only an empty, non-null list reaches here.
                list.isNullOrEmpty() -> EmptyBox("Zatím tu nikdo nic nehledá.")
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    content = VisibleSearchItemsContent(list, state, context, statusTarget, scope, items, error, selected)
                )
            }
        }
    }

    if (showNew.value) {
        // img arrives as null when no image was attached.
        NewSearchDialog(
            onDismiss = { showNew.value = false },
            onCreate = { title, text, img ->
                scope.launch {
                    // The dialog closes once the post is created. A failed create shows a toast
                    // and keeps what was written.
                    if (createSearchAndReload(state, title, text, img, context, scope, items, error)) showNew.value = false
                }
            },
        )
    }

    // The dialog stays up while statusTarget holds a post. Picking clears it before the request
    // starts, so the dialog closes whatever the outcome.
    statusTarget.value?.let { target ->
        StatusPickerDialog(
            current = target.status,
            onDismiss = { statusTarget.value = null },
            onPick = { newStatus ->
                statusTarget.value = null
                scope.launch {
                    // A failure shows a toast and the list keeps the status it showed.
                    setSearchStatusAndReload(state, target, newStatus, context, scope, items, error)
                }
            },
        )
    }
}

// Loads the listings; failures switch the screen to the error state.
fun reload(
    scope: CoroutineScope,
    state: AppState,
    items: MutableState<List<SearchItem>?>,
    error: MutableState<Boolean>
) {
    // On success the list and the error flag are set together. On failure only the flag is set, so
    // items keeps whatever it held before.
    scope.launch {
        try {
            val list = state.api.searchesList()
            items.value = list
            error.value = false
        } catch (_: Exception) {
            error.value = true
        }
    }
}

// One listing in the list; tap opens the detail, the menu holds the status change for the owner
// or an admin.
@Composable
internal fun SearchItemRow(
    s: SearchItem,
    state: AppState,
    context: Context,
    statusTarget: MutableState<SearchItem?>,
    scope: CoroutineScope,
    items: MutableState<List<SearchItem>?>,
    error: MutableState<Boolean>,
    selected: MutableState<SearchItem?>,
) {
    // Ownership is decided by comparing the author's id with the signed-in user's id.
    val isMine = s.author.id == state.myUserId
    // Others' listings get no status option.
    val canPick = isMine || state.isAdmin
    // The status action is added only when canPick is true. onChanged reloads the whole list after
    // any action taken through the post, such as deleting one's own post.
    InteractivePost(
        state = state,
        contentType = "search",
        contentId = s.id,
        author = s.author,
        isOwner = isMine,
        onDeleteOwn = { state.api.searchesDelete(s.id) },
        extraActions = if (canPick) listOf(
            MenuAction("Změnit status", { Icon(Icons.Default.Edit, null) }) { statusTarget.value = s }
        ) else emptyList(),
        onChanged = { reload(scope, state, items, error) },
        onClick = { selected.value = s },
    ) {
        PostHeader(s.author, s.createdAt)
        Spacer(Modifier.height(8.dp))
        StatusBadge(s.status)
        Spacer(Modifier.height(6.dp))
        Text(s.title, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // The row shows at most two lines of text as a preview. The detail view shows the full
        // text.
        Text(s.text, fontSize = 14.sp, color = Color.DarkGray, maxLines = 2)
        PostImage(s.image)
        ReactionBar(state, "search", s.id, s.reactions)
    }
}

@Composable
private fun SearchDetail(state: AppState, item: SearchItem, onBack: () -> Unit) {
    // The detail shows the snapshot of the item taken when it was tapped. Its status and text are
    // not refetched here. CommentsSection gets the content type "search", the item id and the post
    // body as its content.
    Column(Modifier.fillMaxSize()) {
        DetailTopBar(item.title, onBack)
        CommentsSection(state, "search", item.id) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                PostHeader(item.author, item.createdAt)
                Spacer(Modifier.height(10.dp))
                StatusBadge(item.status)
                Spacer(Modifier.height(8.dp))
                Text(item.title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text(item.text, fontSize = 15.sp)
                PostImage(item.image)
                ReactionBar(state, "search", item.id, item.reactions)
            }
        }
    }
}

@Composable
fun StatusBadge(status: String) {
    // statusInfo supplies both the badge colour and the shown label for the raw status string, so
    // the badge always shows the label rather than the raw value.
    val (color, label) = statusInfo(status)
    Surface(shape = RoundedCornerShape(6.dp), color = color) {
        Text(
            label,
            Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

// Picker for changing a listing's status.
@Composable
private fun StatusPickerDialog(current: String, onDismiss: () -> Unit, onPick: (String) -> Unit) {
    // A fixed set of four statuses in a fixed order. A current value outside this list leaves
    // every radio button unselected.
    val options = listOf("HLEDA_SE", "NA_STOPE", "NALEZEN", "NENALEZEN")
    // The confirm slot is empty, so the only route to onPick is each radio button's click handler.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Zrušit") } },
        title = { Text("Změnit status") },
        text = {
            Column {
                options.forEach { opt ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = opt == current, onClick = StatusPickerItemClick(onPick, opt))
                        Spacer(Modifier.width(4.dp))
                        StatusBadge(opt)
                    }
                }
            }
        },
    )
}

@Composable
private fun NewSearchDialog(onDismiss: () -> Unit, onCreate: (String, String, String?) -> Unit) {
    // These values live only while the dialog is composed. Closing it drops what was typed, but a
    // failed create leaves the dialog open and keeps it.
    val title = remember { mutableStateOf("") }
    val text = remember { mutableStateOf("") }
    // Attached image; null means none.
    val img = remember { mutableStateOf<String?>(null) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            // NewSearchDialogContent returns a composable lambda, which the trailing call invokes
            // here with the shared title, text and image state.
            NewSearchDialogContent(title, text, img, onDismiss, onCreate)()
        }
    }
}
