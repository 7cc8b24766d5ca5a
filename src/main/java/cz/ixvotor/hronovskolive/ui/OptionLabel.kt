/*
 * Composable callable that renders a fixed label string as a Text element.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class OptionLabel(
    private val label: String,
) {
    @Composable
    operator fun invoke() = Text(label)
}
