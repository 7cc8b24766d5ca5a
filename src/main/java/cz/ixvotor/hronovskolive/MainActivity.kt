/*
 * Hosts the app's single activity. It prepares the application container, builds one AppState view
 * model from the container's api, prefs and version code, starts it, and from then on lets
 * AppState drive the screen. The start phase picks the splash, rules, profile, blocked or main-tab
 * UI. Inside the main tabs, an open DM thread, the conversations list, the muted-users list and a
 * local admin flag are checked in that order, and the first one set covers the whole screen
 * instead of the bottom-bar layout. The starting tab comes from the saved default in prefs, which
 * setDefault writes.
 */
package cz.ixvotor.hronovskolive

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.ixvotor.hronovskolive.ui.AdminScreen
import cz.ixvotor.hronovskolive.ui.AppState
import cz.ixvotor.hronovskolive.ui.ChatScreen
import cz.ixvotor.hronovskolive.ui.ConversationsScreen
import cz.ixvotor.hronovskolive.ui.DiskuzeScreen
import cz.ixvotor.hronovskolive.ui.DmThreadScreen
import cz.ixvotor.hronovskolive.ui.FullscreenImageViewer
import cz.ixvotor.hronovskolive.ui.HledaSeScreen
import cz.ixvotor.hronovskolive.ui.InzerceScreen
import cz.ixvotor.hronovskolive.ui.LocalAppState
import cz.ixvotor.hronovskolive.ui.MutedUsersScreen
import cz.ixvotor.hronovskolive.ui.Phase
import cz.ixvotor.hronovskolive.ui.RulesScreen
import cz.ixvotor.hronovskolive.ui.ProfileScreen
import cz.ixvotor.hronovskolive.ui.BlockedScreen
import cz.ixvotor.hronovskolive.ui.PopupHost
import cz.ixvotor.hronovskolive.ui.UpdateDialog
import cz.ixvotor.hronovskolive.ui.ViceScreen
import cz.ixvotor.hronovskolive.ui.theme.HronovskoTheme
import cz.ixvotor.hronovskolive.ui.toast

// A FragmentActivity, so that BiometricAuth finds it for its prompt.
class MainActivity : FragmentActivity() {

    /**
     * bootstrap() runs before setContent, so the container is set up before AppRoot reads
     * container.api, prefs or versionCode from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as HronovSkoLiveApp).container.bootstrap()
        setContent { HronovskoTheme { AppRoot() } }
    }

    @Composable
    private fun AppRoot() {
        val container = (LocalContext.current.applicationContext as HronovSkoLiveApp).container
        // The initializer lambda runs only when this activity's ViewModelStore holds no AppState
        // yet, so one instance survives recreation and later container values are not passed in
        // again.
        val state: AppState = viewModel {
            AppState(container.api, container.prefs, container.versionCode)
        }
        // start() tolerates repeats, e.g. after the activity is recreated.
        LaunchedEffect(Unit) { state.start() }

        NotificationPermissionRequest(state)

        // Keyed on needsAuth, so the container is told the initial value once and then again on
        // every change of it.
        LaunchedEffect(state.needsAuth) { container.onAuthStateChanged(state.needsAuth) }
        RootUi(state)
    }
}

/**
 * Na Androidu 13+ po vstupu do faze READY pozada o opravneni POST_NOTIFICATIONS,
 * pokud jeste nebylo udeleno.
 */
@Composable
private fun NotificationPermissionRequest(state: AppState) {
    val context = LocalContext.current
    val launcher = rememberNotificationPermissionLauncher()
    // Keyed on phase, so the check runs again on every phase change, but only a change into READY
    // can launch the request; while permission stays ungranted, a later entry into READY asks
    // again.
    LaunchedEffect(state.phase) {
        if (state.phase == Phase.READY &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}

/** Zobrazi obrazovku podle faze startu; nad ni pripadne celoobrazovkovy nahled obrazku. */
@Composable
private fun RootUi(state: AppState) = CompositionLocalProvider(LocalAppState provides state) {
    // Any phase not listed draws nothing here, though a fullscreen image can still appear.
    when (state.phase) {
        Phase.LOADING -> SplashScreen()
        Phase.RULES -> RulesScreen(onAccept = { state.acceptRules() })
        Phase.PROFILE -> ProfileScreen(state)
        Phase.BLOCKED -> BlockedScreen(state)
        Phase.READY -> {
            MainTabs(state)
            PopupHost(state)
            // The update dialog is offered only in READY, drawn after the tabs and popups so it
            // sits above them.
            state.updateInfo?.let { info ->
                UpdateDialog(info, onDismiss = { state.dismissUpdate() })
            }
        }
        else -> Unit
    }
    // Placed outside the when and composed last, so an open image covers whatever the current
    // phase shows.
    state.fullscreenImageUrl?.let { url ->
        FullscreenImageViewer(url, onDismiss = { state.closeImage() })
    }
}

@Composable
private fun SplashScreen() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_launcher),
                contentDescription = null,
                modifier = Modifier.size(120.dp),
            )
            Spacer(Modifier.height(24.dp))
            CircularProgressIndicator()
        }
    }
}

@Composable
private fun MainTabs(state: AppState) {
    val context = LocalContext.current
    // Read once per time MainTabs enters composition, so setDefault changes only where the next
    // start lands. Tab.valueOf throws for an unknown stored name (for example one no Tab carries),
    // and runCatching turns that into INZERCE.
    val currentState = remember {
        mutableStateOf(
            runCatching { Tab.valueOf(state.prefs.defaultTab) }.getOrDefault(Tab.INZERCE),
        )
    }
    val current by currentState
    // Kept as a MutableState holder, not a plain var, so openAdmin can be handed the holder and
    // flip it from the Vice tab.
    val showAdminState = remember { mutableStateOf(false) }
    var showAdmin by showAdminState

    // Oznaci sekci aktualni zalozky jako prectenou, i kdyz se zmeni pocty novinek.
    LaunchedEffect(current, state.counts) {
        // A tab whose section is null marks nothing. Re-running on counts changes clears new items
        // that arrive while the user already sits on that tab.
        current.section?.let { state.markSeen(it) }
    }

    // Detail konverzace se kresli pres vsechno vcetne dolniho padu; zpet jej zavre.
    state.dmThreadUser?.let { user ->
        BackHandler { state.closeDmThread() }
        // The DM thread is checked first, so it wins over conversations, muted users and admin. If
        // showConversations is still true when the thread closes, the conversations list shows
        // again.
        DmThreadScreen(state, user, onBack = { state.closeDmThread() })
        // The early returns come after every remember call, so the chosen tab and admin flag keep
        // their values while an overlay is open.
        return
    }
    // Konverzace se kresli pres vsechny zalozky vcetne dolniho padu, jako administrace nize.
    if (state.showConversations) {
        BackHandler { state.closeConversations() }
        ConversationsScreen(
            state,
            onOpenThread = { state.openDm(it) },
            onBack = { state.closeConversations() },
        )
        return
    }
    if (state.showMuted) {
        BackHandler { state.closeMuted() }
        MutedUsersScreen(state, onClose = { state.closeMuted() })
        return
    }
    // Administrace neni zalozka z dolniho padu: kresli se pres celou plochu
    // a tlacitkem Zpet se vraci do Vice.
    if (showAdmin) {
        // The admin flag is local, not in AppState, so it resets to false whenever MainTabs leaves
        // composition, for example on a phase change.
        BackHandler {
            showAdmin = false
        }
        AdminScreen(state, onBack = { showAdmin = false })
        return
    }

    // Reached only when no overlay flag is set; innerPadding keeps tab content clear of the bottom
    // bar.
    Scaffold(
        bottomBar = {
            Surface(
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 8.dp,
            ) { MainTabsNavBar(state, currentState, context).Content() }
        },
    ) { innerPadding ->
        Box(Modifier.padding(innerPadding)) {
            when (current) {
                Tab.INZERCE -> InzerceScreen(state)
                Tab.DISKUZE -> DiskuzeScreen(state)
                Tab.HLEDA_SE -> HledaSeScreen(state)
                Tab.CHAT -> ChatScreen(state)
                // The admin flag's holder, not its value, is passed on, so the Vice tab can set
                // it.
                Tab.VICE -> ViceScreen(state, onAdmin = openAdmin(showAdminState))
                else -> Unit
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun RowScope.NavItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    hasNew: Boolean,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // Vybrana polozka ma barvu primary, ostatni onSurfaceVariant.
    val tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // weight(1f) gives every item an equal share of the bar's width. indication = null turns off
    // the press ripple. A null onLongClick makes a long press do nothing.
    Column(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .combinedClickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onLongClick = onLongClick,
                onClick = onClick,
            )
            .padding(top = 10.dp, bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon has no description, so the badge carries its own accessibility label; it is
        // composed only when hasNew is true.
        BadgedBox(badge = { if (hasNew) Badge(Modifier.semantics { contentDescription = "Nové" }) }) {
            Icon(icon, contentDescription = null, tint = tint)
        }
        Spacer(Modifier.height(3.dp))
        // One line only, so long labels cannot make one item taller than its neighbours.
        Text(label, color = tint, fontSize = 11.sp, maxLines = 1)
    }
}

// Ulozi zalozku jako vychozi pri spusteni.
internal fun setDefault(state: AppState, context: Context, tab: Tab) {
    // Stores the enum name, the exact form Tab.valueOf in MainTabs reads back; the tab shown right
    // now does not change.
    state.prefs.defaultTab = tab.name
    toast(context, "„${tab.label}\" nastaveno jako výchozí záložka při spuštění.")
}
