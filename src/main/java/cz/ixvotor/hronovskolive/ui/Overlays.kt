package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import cz.ixvotor.hronovskolive.data.VersionInfo
import cz.ixvotor.hronovskolive.util.Updater
import kotlinx.coroutines.launch

// --- Zablokovaná obrazovka --------------------------------------------------

@Composable
fun BlockedScreen(state: AppState) {
    var showAppeal by remember { mutableStateOf(false) }
    var appealSent by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.error), contentAlignment = Alignment.Center) {
        Column(
            Modifier.padding(32.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Filled.Block, null, Modifier.size(80.dp), tint = Color.White)
            Spacer(Modifier.height(20.dp))
            Text("Přístup zablokován", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            Text(
                "3× jsi porušil(a) pravidla slušného chování, proto byl přístup do aplikace z tohoto zařízení trvale zablokován.",
                color = Color.White, fontSize = 16.sp, textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(28.dp))
            if (appealSent) {
                Text("Odvolání bylo odesláno administrátorovi.", color = Color.White, fontWeight = FontWeight.Bold)
            } else {
                Button(
                    onClick = { showAppeal = true },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = MaterialTheme.colorScheme.error)
                ) { Text("Odeslat odvolání administrátorovi") }
            }
        }
    }

    if (showAppeal) {
        TextInputDialog(
            title = "Odvolání",
            hint = "Napiš adminovi svůj vzkaz",
            confirmText = "Odeslat",
            onConfirm = { msg ->
                if (msg.isNotBlank()) state.sendAppeal(msg) { ok -> if (ok) appealSent = true }
                showAppeal = false
            },
            onDismiss = { showAppeal = false }
        )
    }
}

// --- Popup (varování / vysílačka / oznámení) --------------------------------

@Composable
fun PopupHost(state: AppState) {
    val popup = state.popups.firstOrNull() ?: return
    val (icon, color) = when {
        popup.isBroadcast -> Icons.Filled.Campaign to MaterialTheme.colorScheme.secondary
        popup.type == "warning" || popup.type == "blocked" ->
            Icons.Filled.Warning to MaterialTheme.colorScheme.error
        else -> Icons.Filled.Campaign to MaterialTheme.colorScheme.primary
    }
    AlertDialog(
        onDismissRequest = {},
        icon = { Icon(icon, null, tint = color) },
        title = { Text(popup.title, fontWeight = FontWeight.Bold) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(popup.body, fontSize = 15.sp)
                PostImage(popup.imageUrl)
            }
        },
        confirmButton = {
            Button(onClick = { state.dismissPopup(popup) }) {
                Text(if (popup.isBroadcast) "Beru na vědomí" else "Rozumím")
            }
        }
    )
}

// --- Aktualizace ------------------------------------------------------------

@Composable
fun UpdateDialog(info: VersionInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var downloading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var needPermission by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = { if (!downloading) onDismiss() },
        icon = { Icon(Icons.Filled.SystemUpdate, null) },
        title = { Text("Nová verze ${info.versionName}") },
        text = {
            Column {
                Text(info.changelog.ifBlank { "Je dostupná novější verze aplikace." })
                if (needPermission) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "Aby šla aktualizace nainstalovat, povol prosím této aplikaci instalaci neznámých aplikací a zkus to znovu.",
                        color = MaterialTheme.colorScheme.error, fontSize = 13.sp
                    )
                }
                error?.let {
                    Spacer(Modifier.height(12.dp))
                    Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                }
                if (downloading) {
                    Spacer(Modifier.height(16.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(10.dp))
                        Text("Stahuji aktualizaci…")
                    }
                }
            }
        },
        confirmButton = {
            Button(
                enabled = !downloading,
                onClick = {
                    error = null
                    if (!Updater.canInstall(context)) {
                        needPermission = true
                        Updater.openInstallPermissionSettings(context)
                    } else {
                        needPermission = false
                        downloading = true
                        scope.launch {
                            val file = Updater.downloadApk(context, info.apkUrl)
                            downloading = false
                            if (file != null) Updater.installApk(context, file)
                            else error = "Stažení se nezdařilo. Zkus to prosím později."
                        }
                    }
                }
            ) { Text("Aktualizovat") }
        },
        dismissButton = {
            if (!downloading) TextButton(onClick = onDismiss) { Text("Později") }
        }
    )
}

// --- Fotka přes celou obrazovku ---------------------------------------------

@Composable
fun FullscreenImageViewer(url: String, onDismiss: () -> Unit) {
    // Zpět i klepnutí prohlížeč zavře.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black).clickable(onClick = onDismiss), contentAlignment = Alignment.Center) {
            AsyncImage(url, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        }
    }
}

// --- Skrytí uživatelé -------------------------------------------------------

@Composable
fun MutedUsersScreen(state: AppState, onClose: () -> Unit) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        DetailTopBar("Skrytí uživatelé", onClose)
        if (state.mutedUsers.isEmpty()) EmptyBox("Nemáš skryté žádné uživatele.")
        else LazyColumn(Modifier.fillMaxSize()) {
            items(state.mutedUsers.toList(), key = { it.first }) { (id, nick) ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(nick, Modifier.weight(1f), fontSize = 16.sp)
                    TextButton(onClick = { state.unmute(id) }) { Text("Zrušit skrytí") }
                }
            }
        }
    }
}
