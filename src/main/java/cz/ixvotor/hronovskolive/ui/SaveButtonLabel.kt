/*
 * Composable button text chosen by whether an existing Ad was supplied.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cz.ixvotor.hronovskolive.data.Ad

internal class SaveButtonLabel(
    private val existing: Ad?,
) {
    @Composable
    operator fun invoke(scope: RowScope) = Text(if (existing == null) "Zveřejnit" else "Uložit")
}
