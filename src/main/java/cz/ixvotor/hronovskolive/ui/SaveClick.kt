/*
 * Click handler that reads the shared text, image and category states and passes them to onSave.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class SaveClick(
    private val onSave: (String, String?, String) -> Unit,
    private val text: MutableState<String>,
    private val imageB64: MutableState<String?>,
    private val category: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Only the trimmed copy is sent; the text state keeps its original spacing.
        val trimmed = text.value.trim()
        // Empty or whitespace-only text, such as "  ", trims to "" and onSave is not called.
        if (trimmed.isNotEmpty()) {
            onSave(
                trimmed,
                imageB64.value,
                category.value,
            )
        }
    }
}
