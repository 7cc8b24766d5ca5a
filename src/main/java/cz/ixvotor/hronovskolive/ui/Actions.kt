/*
 * Builds the action menu and dialogs shown on each post, plus helpers for sharing text.
 * InteractivePost builds a list of MenuAction entries from ownership, the viewer's id and admin
 * rights, and hands it to PostCard. Four remembered flags each open one dialog. Confirming a
 * dialog clears its flag and launches a coroutine that calls the API or the caller's delete
 * lambda, then calls onChanged so the caller can reload, or shows a toast on failure. The share
 * helpers build a plain-text message and open the system chooser.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import cz.ixvotor.hronovskolive.data.ApiException
import cz.ixvotor.hronovskolive.data.Author
import kotlinx.coroutines.launch

fun toast(context: Context, msg: String) =
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

/**
 * Only an ApiException whose code equals "RATE_LIMITED" gets the wait-a-moment message; any other
 * throwable, including an ApiException with a different code, gets the generic send-failure text.
 */
fun postErrorToast(context: Context, e: Throwable) = toast(
    context,
    if (e is ApiException && e.code == "RATE_LIMITED") "Moc příspěvků po sobě – chvíli počkej."
    else "Nepodařilo se odeslat."
)

/**
 * Obsah + vždy přítomné hamburger menu s akcemi. Vždy klikatelné (nic není zakázané):
 *  - autor může smazat svůj,
 *  - „Napsat soukromě" jen u cizího uživatele (dělat si chat sám se sebou nemá smysl),
 *  - „Skrýt příspěvky uživatele" u všech kromě sebe,
 *  - „Nahlásit" kdykoli, s volitelným komentářem,
 *  - ADMIN navíc: smazat kohokoli (autor dostane upozornění, pokud admin nemaže svůj),
 *    a u ne-admina „Výstraha + smazat" s nepovinnou průvodní zprávou.
 *
 * [onClick] – volitelně i tělo karty klikací.
 * [extraActions] – přidané navrch menu (např. „Upravit", „Sdílet").
 */
@Composable
fun InteractivePost(
    state: AppState,
    contentType: String,
    contentId: Int,
    author: Author,
    isOwner: Boolean,
    onDeleteOwn: (suspend () -> Unit)? = null,
    extraActions: List<MenuAction> = emptyList(),
    onChanged: () -> Unit,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the post leaves composition, so a
    // pending request can stop if the card disappears.
    val scope = rememberCoroutineScope()
    // Each flag controls one dialog and survives recomposition; a menu click sets only its own
    // flag.
    var showReport by remember { mutableStateOf(false) }
    var showDeleteOwn by remember { mutableStateOf(false) }
    var showAdminWarn by remember { mutableStateOf(false) }
    var showAdminDelete by remember { mutableStateOf(false) }

    // The list is rebuilt on every recomposition in a fixed order: extra actions, own delete,
    // private message and mute, report, then admin items. Example: an admin viewing a non-admin
    // stranger's post with no extras gets five items.
    val actions = buildList {
        addAll(extraActions)
        // The owner sees no delete item unless the caller also supplies onDeleteOwn.
        if (isOwner && onDeleteOwn != null)
            add(MenuAction("Smazat", { Icon(Icons.Default.Delete, null) }) { showDeleteOwn = true })
        // This check compares ids with the signed-in user rather than using isOwner, so the two
        // can differ.
        if (author.id != state.myUserId) {
            add(MenuAction("Napsat soukromě", { Icon(Icons.Default.Email, null) }) { state.openDm(author) })
            add(MenuAction("Skrýt příspěvky uživatele", { Icon(Icons.Default.Close, null) }) {
                // Muting takes effect locally at once; onChanged lets the caller filter out the
                // now hidden posts.
                state.mute(author.id, author.nickname)
                toast(context, "Příspěvky uživatele ${author.nickname} jsou skryté.")
                onChanged()
            })
        }
        add(MenuAction("Nahlásit", { Icon(Icons.Default.Warning, null) }) { showReport = true })
        if (state.isAdmin) {
            // Admin authors can't receive a warning, but the plain admin delete is offered on
            // every post, including the admin's own.
            if (!author.isAdmin)
                add(MenuAction("Výstraha + smazat", { Icon(Icons.Default.Warning, null) }) { showAdminWarn = true })
            add(MenuAction("Smazat (admin)", { Icon(Icons.Default.Delete, null) }) { showAdminDelete = true })
        }
    }

    PostCard(actions, onClick, content)

    // Each dialog clears its flag before launching work, so it closes at once and failures surface
    // only as a toast, with no retry.
    if (showReport) ReportDialog(
        onDismiss = { showReport = false },
        onSubmit = { reason ->
            showReport = false
            scope.launch {
                try {
                    state.api.report(contentType, contentId, reason)
                    toast(context, "Příspěvek byl nahlášen administrátorovi.")
                } catch (e: Exception) {
                    toast(context, "Nahlášení se nezdařilo.")
                }
            }
        },
    )
    if (showDeleteOwn) ConfirmDialog(
        "Smazat", "Opravdu smazat tento příspěvek?", "Smazat",
        onConfirm = {
            showDeleteOwn = false
            scope.launch {
                try {
                    // The lambda is non-null whenever this item was shown; onChanged runs only if
                    // the delete did not throw.
                    onDeleteOwn?.invoke()
                    onChanged()
                } catch (e: Exception) {
                    toast(context, "Mazání se nezdařilo.")
                }
            }
        },
        onDismiss = { showDeleteOwn = false },
    )
    if (showAdminDelete) ConfirmDialog(
        "Smazat (admin)",
        "Smazat příspěvek uživatele ${author.nickname}? Autor dostane upozornění.",
        "Smazat",
        onConfirm = {
            showAdminDelete = false
            scope.launch {
                try {
                    // autora upozorní jen tehdy, když admin nemaže svůj vlastní
                    state.api.adminDelete(contentType, contentId, !isOwner, reportId = null)
                    onChanged()
                } catch (e: Exception) {
                    toast(context, "Chyba: ${e.message}")
                }
            }
        },
        onDismiss = { showAdminDelete = false },
    )
    if (showAdminWarn) TextInputDialog(
        title = "Výstraha uživateli ${author.nickname}",
        hint = "Vzkaz – co porušil (nepovinné)",
        confirmText = "Udělit výstrahu",
        onConfirm = { msg ->
            showAdminWarn = false
            scope.launch {
                try {
                    // A blank or whitespace-only message is sent as null; the success toast
                    // reports both the warning and the post's deletion from this single call.
                    state.api.adminWarn(author.id, msg.ifBlank { null }, contentType, contentId, null)
                    toast(context, "Výstraha udělena a příspěvek smazán.")
                    onChanged()
                } catch (e: Exception) {
                    toast(context, "Chyba: ${e.message}")
                }
            }
        },
        onDismiss = { showAdminWarn = false },
    )
}

// ---- sdílení: systémový share sheet ----

/** Vygeneruje systémový dialog sdílení se zadaným textem. */
fun shareText(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // Wrapping in a chooser shows the app picker every time instead of reusing a default target.
    context.startActivity(Intent.createChooser(send, "Sdílet"))
}

/** Sestaví text pro sdílení: nadpis + popis + odkaz na foto + odkaz na aplikaci. */
fun buildShareText(header: String, body: String, imageUrl: String?): String {
    // Sections are separated by blank lines; with header "A", body "B" and no image the result is
    // "A", a blank line, "B", a blank line, then the fixed app footer.
    val b = StringBuilder(header).append("\n\n").append(body)
    // Only null skips the photo line; an empty string still adds the label.
    if (imageUrl != null) b.append("\n\nFoto: ").append(imageUrl)
    b.append("\n\nZ aplikace Hronovsko LIVE:\nhttps://www.app-site.example/hronovskolive")
    return b.toString()
}

/** Položka menu „Sdílet". */
fun shareMenuAction(onClick: () -> Unit) = MenuAction("Sdílet", { Icon(Icons.Default.Share, null) }, onClick)

/** Položka menu „Upravit". */
fun editMenuAction(onClick: () -> Unit) = MenuAction("Upravit", { Icon(Icons.Default.Edit, null) }, onClick)

/** Položka menu „Odpovědět". */
fun replyMenuAction(onClick: () -> Unit) = MenuAction("Odpovědět", { Icon(Icons.Default.Send, null) }, onClick)
