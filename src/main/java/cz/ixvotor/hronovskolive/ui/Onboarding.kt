/*
 * First-run screens: one shows the fixed rules text and reports acceptance through a callback, and
 * one collects a nickname and an optional avatar and passes them to state.register. Both screens
 * share one layout: a TopBrandBar header, a scrolling middle column and a bottom bar with a single
 * button. The profile screen reads state.registerError to show a failure and to re-enable its
 * button, so registration results flow back only through AppState.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// =====================================================================
// OBRAZOVKY PRVNÍHO SPUŠTĚNÍ: Pravidla a Profil (přezdívka).
// =====================================================================

const val RULES_TEXT = """Vítej v aplikaci Hronovsko LIVE!

Tato aplikace slouží obyvatelům k inzerci, diskuzi, hledání ztracených zvířátek a věcí a k běžnému popovídání. Než začneš, přečti si prosím pravidla:

1. Chovej se slušně. Piš tak, jak bys chtěl(a), aby lidé psali tobě. Urážky, vulgarity, výhružky a napadání ostatních jsou zakázané.

2. Platí pravidlo „3× a dost". Za porušení pravidel slušného chování ti administrátor může udělit výstrahu:
   • 1. výstraha – tvá přezdívka zežloutne (upozornění).
   • 2. výstraha – tvá přezdívka zčervená (poslední varování).
   • 3. výstraha – přístup z tohoto zařízení bude trvale zablokován.

3. Blokace se váže na zařízení (Android ID). Proti zablokování se můžeš odvolat administrátorovi přímo v aplikaci.

4. Autor aplikace nenese žádnou odpovědnost za obsah, který zveřejní uživatelé. Za své příspěvky odpovídá každý uživatel sám. Inzerce je čistě soukromá.

5. Nezveřejňuj cizí osobní údaje ani nic nezákonného.

Klepnutím na „Souhlasím a pokračovat" potvrzuješ, že jsi pravidla přečetl(a) a budeš je dodržovat."""

/**
 * Holds no state of its own, so each tap on the button calls onAccept with no guard against
 * repeats.
 */
@Composable
fun RulesScreen(onAccept: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        TopBrandBar("Pravidla používání")
        // weight(1f) gives the scrolling column all the height left after the header and the
        // button bar, so the button stays visible however long the text is.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(20.dp)) {
            Text(RULES_TEXT, fontSize = 15.sp, lineHeight = 22.sp)
        }
        // The shadowed Surface sets the fixed button bar apart from the content that scrolls above
        // it.
        Surface(shadowElevation = 8.dp) {
            Button(
                onClick = onAccept,
                modifier = Modifier.fillMaxWidth().padding(16.dp).height(52.dp),
            ) { Text("✔ Souhlasím a pokračovat") }
        }
    }
}

@Composable
fun ProfileScreen(state: AppState) {
    // These locals survive recomposition; submitting blocks repeat taps between the click and the
    // outcome of registration.
    var nickname by remember { mutableStateOf("") }
    var avatarB64 by remember { mutableStateOf<String?>(null) }
    var submitting by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize()) {
        TopBrandBar("Vytvoř si přezdívku")
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(8.dp))
            // A blank or whitespace-only nickname is passed to Avatar as "?".
            Avatar(null, nickname.ifBlank { "?" }, sizeDp = 96)
            Spacer(Modifier.height(20.dp))

            OutlinedTextField(
                value = nickname,
                onValueChange = { if (it.length <= 40) nickname = it; state.registerError = null },
                label = { Text("Přezdívka") },
                singleLine = true,
                textStyle = LocalTextStyle.current.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onSurface,
                    unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                ),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(12.dp))
            Text("Přezdívku později změní pouze administrátor. Je pevně svázaná s tímto telefonem.",
                color = Color.Gray, fontSize = 12.sp)

            Spacer(Modifier.height(20.dp))
            Text("Avatar (nepovinný):", Modifier.align(Alignment.Start), fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            // The picker's value replaces avatarB64 directly; it stays null if nothing is picked.
            ImagePickerField(current = avatarB64, onPicked = { avatarB64 = it })

            if (state.registerError != null) {
                Spacer(Modifier.height(16.dp))
                // The !! relies on the null check just above, reading the same AppState property a
                // second time.
                Text(state.registerError!!, color = MaterialTheme.colorScheme.error)
            }
        }
        // Spodní lišta s tlačítkem (fixní, neskroluje)
        Surface(shadowElevation = 8.dp) {
            // Length is counted after trimming: "a " gives 1 and leaves the button disabled, while
            // " ab " gives 2 and enables it.
            val enabled = nickname.trim().length >= 2 && !submitting
            Button(
                onClick = { submitting = true; state.register(nickname.trim(), avatarB64) },
                enabled = enabled,
                modifier = Modifier.fillMaxWidth().padding(16.dp).height(52.dp),
            ) { Text("✔ Hotovo, vstoupit do aplikace") }
        }
    }

    // Pokud registrace selže, znovu povol tlačítko
    LaunchedEffect(state.registerError) { if (state.registerError != null) submitting = false }
}

/** Horní lišta s titulkem */
@Composable
fun TopBrandBar(title: String) {
    Surface(color = MaterialTheme.colorScheme.primary) {
        // statusBarsPadding keeps the title below the system status bar, and the title is drawn at
        // the start edge, centred vertically.
        Box(Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp), contentAlignment = Alignment.CenterStart) {
            Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
    }
}
