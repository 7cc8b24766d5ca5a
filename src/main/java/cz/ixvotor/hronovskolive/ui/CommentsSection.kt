/*
 * Shows the comments for one parent item, picked by a type string and an id, as a list with an
 * optional header slot and a text field for posting a new comment. It must be called inside a
 * Column because the list takes the remaining height by weight and the input bar sits below it.
 * Comments come from state.api and are reloaded when the parent changes, after a successful post
 * and through each post's onChanged callback. The input text and the sending flag tie the text
 * field to the send button.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.ixvotor.hronovskolive.data.Comment
import kotlinx.coroutines.launch

// Sdílená komponenta komentářové sekce.
// `header` = volitelný obsah nad seznamem komentářů.

@Composable
fun ColumnScope.CommentsSection(
    state: AppState,
    parentType: String,
    parentId: Int,
    header: (@Composable () -> Unit)? = null,
) {
    // Coroutines started here are tied to this composition, so loads and sends still running are
    // cancelled when the section leaves the screen.
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // A null value means the first load hasn't finished and shows the spinner. After any load it
    // is a list, possibly empty.
    // Keyed on the parent too, so a load still running for the previous one writes nowhere seen.
    var comments by remember(parentType, parentId) { mutableStateOf<List<Comment>?>(null) }
    // Not keyed on the parent, so typed text stays if the parent changes while the section is
    // shown.
    var input by remember { mutableStateOf("") }
    // True from the tap on send until the create call finishes or fails, which keeps the button
    // disabled and blocks double posting.
    var sending by remember { mutableStateOf(false) }

    // Lambda pro reload komentářů — stejný pattern (scope + state + parentType + parentId)
    // v delete callbacku i po přidání nového komentáře.
    val reload: () -> Unit = {
        scope.launch {
            // A failed load becomes an empty list, so the spinner goes away and the empty message
            // shows instead of an error.
            comments = try {
                state.api.commentsList(parentType, parentId)
            } catch (_: Exception) {
                emptyList()
            }
        }
    }

    // Runs the first load and runs again whenever either part of the parent key changes.
    LaunchedEffect(parentType, parentId) { reload() }

    // weight(1f) needs the ColumnScope receiver; it gives the list all leftover height so the
    // input bar stays pinned at the bottom.
    Box(
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Copied into a local val so the null check can smart-cast the delegated state.
        val all = comments
        if (all == null) {
            LoadingBox()
        } else {
            // Muted authors are filtered out at composition, so the count counts only what is
            // shown; for example, 5 loaded comments with 2 by muted authors show as "Komentáře
            // (3)".
            val visible = all.filter { !state.isMuted(it.author.id) }
            LazyColumn(Modifier.fillMaxSize()) {
                // Slot pro obsah nad komentáři — `let` udělá scope volání jen nad nenull
                // lambdou, takže bez headeru se žádná položka nepřidá.
                header?.let {
                    item { it() }
                }
                item {
                    HorizontalDivider()
                    Text(
                        text = "Komentáře (${visible.size})",
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                        fontSize = 14.sp,
                    )
                }
                // Also true when every loaded comment is from a muted author.
                if (visible.isEmpty()) {
                    item {
                        Text(
                            "Zatím žádné komentáře.",
                            modifier = Modifier.padding(14.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                } else {
                    // Keying rows by comment id keeps each row's state with its comment across
                    // reloads that add or remove items.
                    items(visible, key = { it.id }) { c ->
                        InteractivePost(
                            state = state,
                            contentType = "comment",
                            contentId = c.id,
                            author = c.author,
                            isOwner = c.author.id == state.myUserId,
                            onDeleteOwn = { state.api.commentsDelete(c.id) },
                            onChanged = { reload() },
                        ) {
                            PostHeader(c.author, c.createdAt)
                            Spacer(Modifier.height(6.dp))
                            Text(c.text, fontSize = 15.sp)
                            ReactionBar(
                                state = state,
                                type = "comment",
                                id = c.id,
                                reactions = c.reactions,
                            )
                        }
                    }
                }
                // Spodní spacer.
                item { Spacer(Modifier.height(8.dp)) }
            }
        }
    }

    Surface(
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 8.dp,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Komentář") },
                maxLines = 4,
            )
            IconButton(
                enabled = input.trim().isNotEmpty() && !sending,
                onClick = {
                    val text = input.trim()
                    sending = true
                    scope.launch {
                        try {
                            state.api.commentsCreate(parentType, parentId, text)
                            // The field is cleared only after the server accepts the comment; on
                            // failure the text stays for a retry and a toast is shown.
                            input = ""
                            reload()
                        } catch (e: Exception) {
                            postErrorToast(ctx, e)
                        }
                        // Reached after both success and failure, so the button is enabled again
                        // either way.
                        sending = false
                    }
                },
            ) { Icon(Icons.AutoMirrored.Filled.Send, "Odeslat") }
        }
    }
}
