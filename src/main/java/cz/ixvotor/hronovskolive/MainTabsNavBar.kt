/*
 * Draws the app's bottom bar of five tab buttons from shared AppState and a MutableState holding
 * the current tab. Each button compares tab.value to its own tab to mark itself selected and asks
 * AppState for a new-content badge. A tap writes its tab into the MutableState, and the first four
 * buttons also carry a setDefault call for their tab.
 */
package cz.ixvotor.hronovskolive

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cz.ixvotor.hronovskolive.ui.AppState

/**
 * The tab MutableState is shared with the caller, so a write here switches any screen that reads
 * it.
 */
class MainTabsNavBar(
    private val state: AppState,
    private val tab: MutableState<Tab>,
    private val context: Context
) {
    /**
     * Reading tab.value during composition makes Compose redraw the bar whenever the selected tab
     * changes.
     */
    @Composable
    fun Content() {
            // navigationBarsPadding comes before height, so the row keeps its full 62dp above the
            // system navigation bar inset.
            Row(
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .height(62.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each hasNew string matches that tab's Tab.section, so renaming a section means
                // changing both places.
                NavItem(Icons.Filled.Storefront, "Inzerce", tab.value == Tab.INZERCE, state.hasNew("inzerce"),
                    { setDefault(state, context, Tab.INZERCE) }) { tab.value = Tab.INZERCE }
                NavItem(Icons.Filled.Forum, "Diskuze", tab.value == Tab.DISKUZE, state.hasNew("diskuze"),
                    { setDefault(state, context, Tab.DISKUZE) }) { tab.value = Tab.DISKUZE }
                NavItem(Icons.Filled.Pets, "Hledá se", tab.value == Tab.HLEDA_SE, state.hasNew("hledase"),
                    { setDefault(state, context, Tab.HLEDA_SE) }) { tab.value = Tab.HLEDA_SE }
                NavItem(Icons.AutoMirrored.Filled.Chat, "Chat", tab.value == Tab.CHAT, state.hasNew("chat"),
                    { setDefault(state, context, Tab.CHAT) }) { tab.value = Tab.CHAT }
                // "Více" cannot be made the default tab, so it has no long-press action
                NavItem(Icons.Filled.MoreHoriz, "Více", tab.value == Tab.VICE, state.dmUnread > 0, null) { tab.value = Tab.VICE }
            }
    }
}
