/*
 * Sends text over the API in two ways: an admin messages a chosen user, or the caller writes to
 * the administrator. Each catches any exception and reports success or failure by toast.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context

import cz.ixvotor.hronovskolive.data.AdminUser

suspend fun sendAdminMessage(state: AppState, user: AdminUser, msg: String, context: Context) {
    try {
                // Only the user's id goes to the API, and a failure here shows a bare error toast
                // without the exception message.
                state.api.adminMessageUser(user.id, msg)
                toast(context, "Vzkaz odeslán")
            } catch (e: Exception) { toast(context, "Chyba") }
}

// Odešle zprávu administrátorovi.
internal suspend fun sendAdminMessage(
    state: AppState,
    text: String,
    context: Context,
) {
    try {
        state.api.writeToAdmin(text)
        toast(context, "Zpráva odeslána administrátorovi.")
    } catch (e: Exception) {
        toast(context, "Odeslání se nezdařilo.")
    }
}
