package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.ixvotor.hronovskolive.data.AdminUser
import cz.ixvotor.hronovskolive.data.InboxMessage
import cz.ixvotor.hronovskolive.data.PaidAdAdmin
import cz.ixvotor.hronovskolive.data.ReportItem
import cz.ixvotor.hronovskolive.util.DateUtils
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Administrace: nahlášení, uživatelé, zprávy od uživatelů, fronta placené inzerce, mimořádná zpráva.
@Composable
fun AdminScreen(state: AppState, onBack: () -> Unit) {
    var tab by remember { mutableStateOf(0) }
    // first = nevyřízená nahlášení, second = nepřečtené zprávy; obnoví se při každé změně záložky.
    var badges by remember { mutableStateOf(0 to 0) }
    LaunchedEffect(tab) { try { badges = state.api.adminBadges() } catch (_: Exception) {} }
    Column(Modifier.fillMaxSize()) {
        DetailTopBar("Administrace", onBack)
        val titles = listOf(
            "Nahlášení" + if (badges.first > 0) " (${badges.first})" else "",
            "Uživatelé",
            "Zprávy" + if (badges.second > 0) " (${badges.second})" else "",
            "Inzerce",
            "Mimořádná zpráva",
        )
        ScrollableTabRow(selectedTabIndex = tab, edgePadding = 0.dp) {
            titles.forEachIndexed { i, t -> Tab(selected = tab == i, onClick = { tab = i }, text = { Text(t) }) }
        }
        when (tab) {
            0 -> AdminReportsTab(state)
            1 -> AdminUsersTab(state)
            2 -> AdminInboxTab(state)
            3 -> AdminPaidTab(state)
            else -> AdminBroadcastTab(state)
        }
    }
}

internal fun setWarnTarget(s: MutableState<ReportItem?>, v: ReportItem) { s.value = v }
internal fun setRejectTarget(s: MutableState<PaidAdAdmin?>, v: PaidAdAdmin) { s.value = v }

internal suspend fun reloadReports(scope: CoroutineScope, state: AppState, items: MutableState<List<ReportItem>>) {
    items.value = state.api.adminReports()
}

internal suspend fun reloadUsers(
    scope: CoroutineScope,
    state: AppState,
    collator: Collator,
    active: MutableState<List<AdminUser>>,
    passive: MutableState<List<AdminUser>>,
) {
    val (a, p) = state.api.adminUsers()
    active.value = a.sortedWith(ActiveNicknameComparator(collator))
    passive.value = p.sortedWith(PassiveNicknameComparator(collator))
}

internal suspend fun reloadInbox(scope: CoroutineScope, state: AppState, items: MutableState<List<InboxMessage>>) {
    items.value = state.api.adminInbox()
}

internal suspend fun reloadPaidAds(scope: CoroutineScope, state: AppState, items: MutableState<List<PaidAdAdmin>>) {
    items.value = state.api.adminPaidList()
}

@Composable
private fun AdminReportsTab(state: AppState) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val items = remember { mutableStateOf<List<ReportItem>>(emptyList()) }
    val warnTarget = remember { mutableStateOf<ReportItem?>(null) }
    LaunchedEffect(Unit) { try { reloadReports(scope, state, items) } catch (_: Exception) {} }
    if (items.value.isEmpty()) EmptyBox("Žádná nahlášení.")
    else LazyColumn(Modifier.fillMaxSize()) {
        items(items.value, key = ReportIdKey) { r ->
            Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
                Column(Modifier.padding(14.dp)) {
                    Text(
                        "${r.contentType} #${r.contentId} · nahlásil ${r.reporter} · ${DateUtils.format(r.createdAt)}",
                        color = Color.Gray, fontSize = 12.sp,
                    )
                    r.reason?.let { Text("Důvod: $it", fontSize = 13.sp) }
                    r.author?.let { Text("Autor: ${it.nickname} (výstrahy: ${it.warnings})", fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
                    ReportContent(r)()
                    if (r.exists) PostImage(r.image)
                    Row {
                        if (r.author != null) TextButton(onClick = WarnReportAction(r, warnTarget)) { Text("Výstraha") }
                        if (r.exists) TextButton(onClick = DeleteReportAction(scope, state, r, context, items)) { Text("Smazat") }
                        TextButton(onClick = DismissReportAction(scope, state, r, context, items)) { Text("Zamítnout") }
                    }
                }
            }
        }
    }
    warnTarget.value?.let { r ->
        TextInputDialog(
            title = "Výstraha pro ${r.author?.nickname}",
            hint = "Zpráva pro uživatele (nepovinná)",
            confirmText = "Udělit",
            onConfirm = { msg ->
                warnTarget.value = null
                scope.launch {
                    try {
                        state.api.adminWarn(r.author!!.id, msg.ifBlank { null }, r.contentType, r.contentId, r.reportId)
                        toast(context, "Výstraha udělena.")
                        reloadReports(scope, state, items)
                    } catch (e: Exception) { toast(context, "Chyba: ${e.message}") }
                }
            },
            onDismiss = { warnTarget.value = null },
        )
    }
}

@Composable
private fun AdminUsersTab(state: AppState) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val collator = remember { Collator.getInstance(Locale("cs", "CZ")) }
    val active = remember { mutableStateOf<List<AdminUser>>(emptyList()) }
    val passive = remember { mutableStateOf<List<AdminUser>>(emptyList()) }
    val renameTarget = remember { mutableStateOf<AdminUser?>(null) }
    val messageTarget = remember { mutableStateOf<AdminUser?>(null) }
    val warnTarget = remember { mutableStateOf<AdminUser?>(null) }
    val deleteTarget = remember { mutableStateOf<AdminUser?>(null) }
    LaunchedEffect(Unit) { try { reloadUsers(scope, state, collator, active, passive) } catch (_: Exception) {} }
    LazyColumn(Modifier.fillMaxSize()) {
        val a = active.value
        val p = passive.value
        item { ActiveSectionHeader(active)(this) }
        items(
            a.size,
            key = FirstListKeyAtIndex(ActiveUserKey, a),
            contentType = FirstListContentTypeAtIndex(FirstListDefaultContentType, a),
        ) { i ->
            FirstListItemContent(a, renameTarget, messageTarget, warnTarget, deleteTarget, scope, state, context, collator, active, passive)(this, i)
        }
        item { PassiveSectionHeader(passive)(this) }
        items(
            p.size,
            key = SecondListKeyAtIndex(PassiveUserKey, p),
            contentType = SecondListContentTypeAtIndex(SecondListDefaultContentType, p),
        ) { i ->
            SecondListItemContent(p, renameTarget, messageTarget, warnTarget, deleteTarget, scope, state, collator, active, passive)(this, i)
        }
    }
    renameTarget.value?.let { u ->
        TextInputDialog(
            title = "Přejmenovat ${u.nickname}",
            hint = "Nová přezdívka",
            confirmText = "Přejmenovat",
            onConfirm = { nick ->
                renameTarget.value = null
                scope.launch { renameUserAndReload(state, u, nick, context, scope, collator, active, passive) }
            },
            onDismiss = { renameTarget.value = null },
        )
    }
    messageTarget.value?.let { u ->
        TextInputDialog(
            title = "Vzkaz pro ${u.nickname}",
            hint = "Text vzkazu",
            confirmText = "Odeslat",
            onConfirm = { msg ->
                messageTarget.value = null
                scope.launch { sendAdminMessage(state, u, msg, context) }
            },
            onDismiss = { messageTarget.value = null },
        )
    }
    warnTarget.value?.let { u ->
        TextInputDialog(
            title = "Výstraha pro ${u.nickname}",
            hint = "Zpráva pro uživatele (nepovinná)",
            confirmText = "Udělit",
            onConfirm = { msg ->
                warnTarget.value = null
                scope.launch { warnUser(state, u.id, msg, context, scope, collator, active, passive) }
            },
            onDismiss = { warnTarget.value = null },
        )
    }
    deleteTarget.value?.let { u ->
        ConfirmDialog(
            title = "Smazat uživatele?",
            message = "Uživatel ${u.nickname} bude smazán.",
            confirmText = "Smazat",
            onConfirm = {
                deleteTarget.value = null
                scope.launch { deleteUser(state, u.id, context, scope, collator, active, passive) }
            },
            onDismiss = { deleteTarget.value = null },
        )
    }
}

@Composable
internal fun AdminUserRow(
    u: AdminUser,
    onRename: () -> Unit,
    onMessage: () -> Unit,
    onWarn: () -> Unit,
    onDelete: () -> Unit,
    onReactivate: (Boolean) -> Unit,
) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Column(Modifier.padding(14.dp)) {
            Text(u.nickname + if (u.isAdmin) " (admin)" else "", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(
                "Výstrahy: ${u.warnings} · " + (if (u.blocked) "zablokován" else "aktivní") +
                    " · naposledy ${DateUtils.format(u.lastSeen)}",
                color = if (u.blocked) Color.Red else Color.Gray, fontSize = 12.sp,
            )
            Row {
                TextButton(onClick = onRename) { Text("Přejmenovat") }
                TextButton(onClick = onMessage) { Text("Vzkaz") }
                TextButton(onClick = onWarn) { Text("Výstraha") }
                TextButton(onClick = onDelete) { Text("Smazat") }
            }
            if (u.blocked) Row {
                TextButton(onClick = { onReactivate(false) }) { Text("Odblokovat") }
                TextButton(onClick = { onReactivate(true) }) { Text("Odblokovat a vynulovat výstrahy") }
            }
        }
    }
}

@Composable
private fun AdminInboxTab(state: AppState) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val items = remember { mutableStateOf<List<InboxMessage>>(emptyList()) }
    val replyTarget = remember { mutableStateOf<InboxMessage?>(null) }
    LaunchedEffect(Unit) { try { reloadInbox(scope, state, items) } catch (_: Exception) {} }
    if (items.value.isEmpty()) EmptyBox("Žádné zprávy od uživatelů.")
    else LazyColumn(Modifier.fillMaxSize()) {
        items(items.value, key = AdminInboxIdSelector) { m ->
            Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
                Column(Modifier.padding(14.dp)) {
                    Text(
                        m.user.nickname + if (m.isRead) "" else " · nepřečteno",
                        fontSize = 14.sp, fontWeight = if (m.isRead) FontWeight.Normal else FontWeight.Bold,
                    )
                    Text(DateUtils.format(m.createdAt), color = Color.Gray, fontSize = 12.sp)
                    Text(m.text, fontSize = 14.sp)
                    Row {
                        TextButton(onClick = replyAction(m, replyTarget)) { Text("Odpovědět") }
                        if (!m.isRead) TextButton(onClick = launchInboxRead(scope, state, m, items)) { Text("Přečteno") }
                    }
                }
            }
        }
    }
    replyTarget.value?.let { m ->
        TextInputDialog(
            title = "Odpověď pro ${m.user.nickname}",
            hint = "Text odpovědi",
            confirmText = "Odeslat",
            onConfirm = { msg ->
                replyTarget.value = null
                scope.launch { sendInboxReply(state, m.user.id, msg, m, context, scope, items) }
            },
            onDismiss = { replyTarget.value = null },
        )
    }
}

@Composable
private fun AdminPaidTab(state: AppState) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val items = remember { mutableStateOf<List<PaidAdAdmin>>(emptyList()) }
    val rejectTarget = remember { mutableStateOf<PaidAdAdmin?>(null) }
    LaunchedEffect(Unit) { try { reloadPaidAds(scope, state, items) } catch (_: Exception) {} }
    val list = items.value
    if (list.isEmpty()) EmptyBox("Žádná placená inzerce.")
    else LazyColumn(Modifier.fillMaxSize()) {
        items(list.size, key = { PaidAdIdSelector(list[it]) }, contentType = { PaidAdNoContentType(list[it]) }) { i ->
            PaidAdItemContent(list, scope, state, context, items, rejectTarget)(this, i)
        }
    }
    rejectTarget.value?.let { p ->
        TextInputDialog(
            title = "Zamítnout „${p.title}“",
            hint = "Důvod zamítnutí (nepovinný)",
            confirmText = "Zamítnout",
            onConfirm = { reason ->
                rejectTarget.value = null
                scope.launch { rejectPaidAd(state, p.id, reason, context, scope, items) }
            },
            onDismiss = { rejectTarget.value = null },
        )
    }
}

@Composable
private fun AdminBroadcastTab(state: AppState) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val title = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    val image = remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Mimořádná zpráva se zobrazí všem uživatelům.", color = Color.Gray, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(title.value, { title.value = it }, Modifier.fillMaxWidth(), label = { Text("Nadpis") })
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(body.value, { body.value = it }, Modifier.fillMaxWidth(), label = { Text("Text") }, minLines = 4)
        Spacer(Modifier.height(8.dp))
        ImagePickerField(image.value) { image.value = it }
        Spacer(Modifier.height(8.dp))
        Button(
            onClick = { scope.launch { sendAdminBroadcast(state, context, title, body, image) } },
            enabled = title.value.isNotBlank() && body.value.isNotBlank(),
        ) { Text("Odeslat všem") }
    }
}
