/*
 * Draws the header for the passive-users section, with a count taken from the shared passive list.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.AdminUser

internal class PassiveSectionHeader(
    private val passive: MutableState<List<AdminUser>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading the state during composition makes the header recompose whenever the passive
        // list changes.
        SectionHeader("Pasivní (déle nepoužívané): ${passive.value.size}")
    }
}
