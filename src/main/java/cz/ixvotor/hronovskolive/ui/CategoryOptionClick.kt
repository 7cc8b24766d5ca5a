/*
 * Click handler that stores its fixed option value into the shared category state.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class CategoryOptionClick(
    private val value: String,
    private val category: MutableState<String>,
) : () -> Unit {
    override fun invoke() { category.value = value }
}
