/*
 * Sends the trimmed title and body with an optional image, toasts the result, and clears the form
 * only after the send succeeds.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.runtime.MutableState

internal suspend fun sendAdminBroadcast(
    state: AppState,
    context: Context,
    title: MutableState<String>,
    body: MutableState<String>,
    image: MutableState<String?>,
) {
    try {
        state.api.adminBroadcast(title.value.trim(), body.value.trim(), image.value)
        toast(context, "Mimořádná zpráva odeslána všem.")
        title.value = ""
        body.value = ""
        image.value = null
    } catch (e: Exception) {
        // On failure the fields keep what was typed, so the user can retry.
        toast(context, "Chyba: ${e.message}")
    }
}
