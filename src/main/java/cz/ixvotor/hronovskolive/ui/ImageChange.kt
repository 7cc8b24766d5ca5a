package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.MutableState

private class ImageChange(
    private val imageB64: MutableState<String?>,
) : (String?) -> Unit {
    /**
     * A null value is passed through unchanged, not replaced or skipped.
     */
    override fun invoke(value: String?) = adEditorSetImageB64(imageB64, value)
}
