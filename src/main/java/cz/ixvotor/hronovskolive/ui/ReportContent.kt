/*
 * Renders one report's body as a composable text with fixed padding and size, falling back to a
 * fixed note when the reported item no longer exists.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.ixvotor.hronovskolive.data.ReportItem

/** Obsah nahlášené věci, nebo poznámka, že už neexistuje. */
internal class ReportContent(
    private val r: ReportItem
) {
    @Composable
    operator fun invoke() {
        // Checks r.exists first, so the content is never shown for a removed item.
        Text(
            if (r.exists) r.content else "(příspěvek už neexistuje)",
            Modifier.padding(10.dp),
            fontSize = 14.sp
        )
    }
}
