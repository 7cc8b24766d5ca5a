/*
 * Change callback writing each new image value, null included, into shared state.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

internal class ImageChange(
    private val imageB64: MutableState<String?>,
) : (String?) -> Unit {
    override fun invoke(value: String?) { imageB64.value = value }
}
