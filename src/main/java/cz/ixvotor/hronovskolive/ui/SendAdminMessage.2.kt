package cz.ixvotor.hronovskolive.ui

import android.content.Context

// Odešle zprávu administrátorovi.
internal suspend fun sendAdminMessage(
    state: AppState,
    text: String,
    context: Context,
) {
    try {
        state.api.writeToAdmin(text)
        // Success toast only after writeToAdmin returns; any exception shows failure.
        toast(context, "Zpráva odeslána administrátorovi.")
    } catch (e: Exception) {
        toast(context, "Odeslání se nezdařilo.")
    }
}
