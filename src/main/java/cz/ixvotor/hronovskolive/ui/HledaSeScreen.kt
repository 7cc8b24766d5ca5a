package cz.ixvotor.hronovskolive.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import kotlinx.coroutines.launch

@Composable
fun HledaSeScreen(state: AppState) {
    // Declared before the early return so the open listing survives recompositions. Everything
    // remembered below is dropped while the detail is shown, so going back starts with a fresh
    // load.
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

    // Loads the listings; failures switch the screen to the error state.
    fun reload() {
        // Tied to this composition; leaving the screen cancels loads and requests still in flight.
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

    // Runs once per entry into the list branch, including each return from the detail view.
    LaunchedEffect(Unit) { reload() }

    ScreenScaffold(
        title = "Hledá se…",
        subtitle = "\uD83D\uDC65 ${state.activeUsers} aktivních (7 dní)",
        onRefresh = { reload() },
        onFab = { showNew.value = true },
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            InfoBanner("Podržením prstu na příspěvku se zobrazí možnosti (změnit status NALEZEN/NA STOPĚ, smazat, nahlásit). Nový přidáš tlačítkem +.")
            val list = items.value
            when {
                // Loading shows only when nothing has arrived and there is no error. A refresh
                // after a success keeps the current list visible until the new one arrives.
                list == null && !error.value -> LoadingBox()
                error.value -> ErrorRetry("Nepodařilo se načíst příspěvky.") {
                    // Clears the list as well so the retry shows the loading state, not stale
                    // rows.
                    error.value = false; items.value = null
                    reload()
                }
                list.isNullOrEmpty() -> EmptyBox("Zatím tu nikdo nic nehledá.")
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Keys must be unique; a repeated id makes LazyColumn throw.
                    items(list, key = { it.id }) { s ->
                        val isMine = state.token != null && s.user == state.myUserId
                        val canPick = isMine || state.isAdmin
                        // Must hold the same values as the picker in StatusPickerDialog. A null
                        // value gives no status option for others' listings.
                        val options = if (canPick)
                            listOf("HLEDA_SE", "NA_STOPE", "NALEZEN", "NENALEZEN")
                        else null
                        LeafItem(
                            item = s,
                            meId = state.myUserId,
                            isAdmin = state.isAdmin,
                            statusOptions = options,
                            onStatusClick = { statusTarget.value = s },
                            onDelete = {
                                scope.launch { runCatching { state.api.searchDelete(s.id) }; reload() }
                            },
                            onReport = {
                                scope.launch {
                                    runCatching { state.api.searchReport(s.id) }
                                        .onSuccess { Toast.makeText(context, "Nahlášeno.", Toast.LENGTH_SHORT).show() }
                                        .onFailure { Toast.makeText(context, "Tohle teď nelze nahlásit.", Toast.LENGTH_SHORT).show() }
                                }
                            },
                            onClick = { selected.value = s },
                        )
                        HorizontalDivider()
                    }
                }
            }
        }
    }

    if (showNew.value) {
        NewSearchDialog(
            onDismiss = { showNew.value = false },
            onCreate = { title, text, img ->
                showNew.value = false
                scope.launch {
                    // The dialog is already closed. A failed create is silent and only shows as
                    // the post's absence after the reload.
                    runCatching { state.api.searchCreate(title, text, img) }
                    reload()
                }
            },
        )
    }

    // target is captured, so clearing statusTarget before the request still sends the right id.
    statusTarget.value?.let { target ->
        StatusPickerDialog(
            current = target.status,
            onDismiss = { statusTarget.value = null },
            onPick = { newStatus ->
                statusTarget.value = null
                scope.launch {
                    // Like delete, a failure is dropped and the reload shows whichever status the
                    // server kept.
                    runCatching { state.api.searchSetStatus(target.id, newStatus) }
                    reload()
                }
            },
        )
    }
}

@Composable
private fun SearchDetail(state: AppState, item: SearchItem, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        DetailTopBar(item.title, onBack)
        // The same kind string and id are passed to ReactionBar below.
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
    // statusInfo supplies both the badge colour and its label from the raw status string.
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
    val options = listOf("HLEDA_SE", "NA_STOPE", "NALEZEN", "NENALEZEN")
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
                        // Picking the already-current status still calls onPick and sends a
                        // request.
                        RadioButton(selected = opt == current, onClick = { onPick(opt) })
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
    val title = remember { mutableStateOf("") }
    val text = remember { mutableStateOf("") }
    // Attached image; null means none.
    val img = remember { mutableStateOf<String?>(null) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(Modifier.padding(16.dp)) {
                Text("Nový příspěvek", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text("Co hledáš") },
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = text.value,
                    onValueChange = { text.value = it },
                    label = { Text("Popis") },
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss) { Text("Zrušit") }
                    Button(onClick = { onCreate(title.value, text.value, img.value) }) { Text("Přidat") }
                }
            }
        }
    }
}
