/*
 * Draws the header for the active-users section, with a count taken from the shared active list.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.AdminUser

internal class ActiveSectionHeader(
    private val active: MutableState<List<AdminUser>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading the state during composition makes the header recompose whenever the active list
        // changes.
        SectionHeader("Aktivní (posledních 7 dní): ${active.value.size}")
    }
}
