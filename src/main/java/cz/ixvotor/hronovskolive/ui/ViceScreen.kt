package cz.ixvotor.hronovskolive.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.ixvotor.hronovskolive.util.BiometricAuth
import cz.ixvotor.hronovskolive.util.findFragmentActivity
import kotlinx.coroutines.launch

// Záložka „Více": textové stránky, zprávy, ztišení, avatar, nastavení, aktualizace a vstup správce.
@Composable
fun ViceScreen(state: AppState, onAdmin: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Otevřená textová podstránka: "about", "rules", "privacy", "controls" nebo null.
    val sub = remember { mutableStateOf<String?>(null) }
    val showWriteAdmin = remember { mutableStateOf(false) }
    val showAdminLogin = remember { mutableStateOf(false) }
    val updateMsg = remember { mutableStateOf<String?>(null) }
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { uploadAvatar(context, uri, state) }
    }

    sub.value?.let { key ->
        BackHandler { sub.value = null }
        val (title, text) = when (key) {
            "about" -> "O aplikaci" to ABOUT_TEXT
            "rules" -> "Pravidla" to RULES_TEXT
            "privacy" -> "Ochrana soukromí" to PRIVACY_TEXT
            else -> "Ovládání" to CONTROLS_TEXT
        }
        Column(Modifier.fillMaxSize()) {
            DetailTopBar(title, onBack = { sub.value = null })
            Text(text, Modifier.verticalScroll(rememberScrollState()).padding(20.dp), fontSize = 15.sp, lineHeight = 22.sp)
        }
        return
    }

    Column(Modifier.fillMaxSize()) {
        TopBrandBar("Více")
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Avatar(state.myAvatar, state.nickname ?: "?", sizeDp = 56)
                Spacer(Modifier.width(12.dp))
                Text(state.nickname ?: "", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            ViceItem(Icons.Filled.Mail, "Soukromé zprávy", badge = state.dmUnread, onClick = OpenConversations(state))
            ViceItem(Icons.Filled.PersonOff, "Ztišení uživatelé", onClick = OpenMuted(state))
            ViceItem(Icons.Filled.Email, "Napsat administrátorovi", onClick = ShowWriteAdmin(showWriteAdmin))
            ViceItem(Icons.Filled.Face, "Změnit avatar") { avatarPicker.launch("image/*") }
            ViceItem(Icons.Filled.Settings, "Nastavení aplikace", onClick = OpenAppSettings(context))
            ViceItem(Icons.Filled.SystemUpdate, "Zkontrolovat aktualizaci") {
                scope.launch { checkForUpdate(state, context, updateMsg) }
            }
            ViceItem(Icons.Filled.Info, "O aplikaci", onClick = ViceScreenSelectAbout(sub))
            ViceItem(Icons.Filled.Gavel, "Pravidla", onClick = ViceScreenSelectRules(sub))
            ViceItem(Icons.Filled.PrivacyTip, "Ochrana soukromí", onClick = ViceScreenSelectPrivacy(sub))
            ViceItem(Icons.Filled.TouchApp, "Ovládání", onClick = ViceScreenSelectControls(sub))
            if (state.isAdmin) {
                ViceItem(Icons.Filled.AdminPanelSettings, "Administrace", onClick = ViceScreenOpenAdmin(onAdmin))
                ViceItem(Icons.AutoMirrored.Filled.Logout, "Odhlásit správce") { state.onAdminLogout() }
            } else {
                ViceItem(Icons.Filled.AdminPanelSettings, "Přihlášení správce") {
                    // Zapamatované přihlášení: nejdřív otisk prstu, heslo až jako záloha.
                    val activity = context.findFragmentActivity()
                    if (activity != null && state.prefs.adminRemembered && BiometricAuth.canAuthenticate(context)) {
                        BiometricAuth.authenticate(activity, ViceScreenAdminLoggedIn(state, onAdmin), ShowAdminLogin(showAdminLogin))
                    } else {
                        ShowAdminLogin(showAdminLogin)()
                    }
                }
            }
        }
    }

    if (showWriteAdmin.value) {
        TextInputDialog(
            title = "Napsat administrátorovi",
            hint = "Tvoje zpráva",
            confirmText = "Odeslat",
            onConfirm = { text ->
                showWriteAdmin.value = false
                if (text.isNotBlank()) scope.launch { sendAdminMessage(state, text, context) }
            },
            onDismiss = { showWriteAdmin.value = false },
        )
    }
    if (showAdminLogin.value) {
        AdminLoginDialog(
            state,
            onSuccess = { showAdminLogin.value = false; onAdmin() },
            onDismiss = { showAdminLogin.value = false },
        )
    }
    updateMsg.value?.let { msg ->
        AlertDialog(
            onDismissRequest = { updateMsg.value = null },
            text = { Text(msg) },
            confirmButton = { TextButton(onClick = { updateMsg.value = null }) { Text("OK") } },
        )
    }
}

@Composable
private fun ViceItem(icon: ImageVector, label: String, badge: Int = 0, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = { BadgedBox(badge = { if (badge > 0) Badge { Text("$badge") } }) { Icon(icon, null) } },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

// Heslo správce; špatné heslo ukáže chybu a dialog zůstane otevřený.
@Composable
private fun AdminLoginDialog(state: AppState, onSuccess: () -> Unit, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val password = remember { mutableStateOf("") }
    val checking = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Přihlášení správce") },
        text = {
            Column {
                OutlinedTextField(
                    value = password.value,
                    onValueChange = AdminPasswordChanged(password, error),
                    label = { Text("Heslo") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                if (error.value) Text("Nesprávné heslo.", color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            Button(
                onClick = AdminLoginSubmit(scope, checking, state, onSuccess, password, error),
                enabled = !checking.value,
            ) { AdminLoginButtonLabel(checking) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Zrušit") } },
    )
}

private const val ABOUT_TEXT = """Tato aplikace je místní nástěnka pro obyvatele Hronovska: inzerce, diskuze, hledání ztracených zvířat a věcí a společný chat.

Příspěvky píší sami uživatelé, správce dohlíží na dodržování pravidel.

Máš-li dotaz nebo nápad, napiš administrátorovi přes „Napsat administrátorovi" v této nabídce."""

private const val PRIVACY_TEXT = """Aplikace nechce e-mail ani telefonní číslo. Tvůj účet je svázaný s tímto zařízením (Android ID).

Na serveru se ukládá tvoje přezdívka, avatar a vše, co zveřejníš nebo pošleš (inzeráty, příspěvky, komentáře, zprávy v chatu i soukromé zprávy). Kvůli upozorněním na novinky se ukládá i token pro oznámení.

Seznam ztišených uživatelů zůstává jen v tomto telefonu.

O smazání svých údajů můžeš požádat administrátora."""

private const val CONTROLS_TEXT = """• Podržením prstu na příspěvku nebo zprávě se zobrazí jeho možnosti (odpovědět, napsat soukromě, ztišit autora, nahlásit, smazat).

• Nový inzerát, téma nebo hledání přidáš tlačítkem +.

• Klepnutím na fotku ji otevřeš přes celou obrazovku.

• Podržením prstu na záložce dole ji nastavíš jako výchozí při spuštění. Stejně tak filtr v Inzerci.

• Tečka u záložky znamená novinky, číslo u Soukromých zpráv nepřečtené zprávy."""
