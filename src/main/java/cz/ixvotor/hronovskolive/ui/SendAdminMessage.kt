package cz.ixvotor.hronovskolive.ui

import android.content.Context

import cz.ixvotor.hronovskolive.data.AdminUser

suspend fun sendAdminMessage(state: AppState, user: AdminUser, msg: String, context: Context) {
    try {
                state.api.adminMessageUser(user.id, msg)
                // Reached only if the call returned without throwing; any failure shows "Chyba".
                toast(context, "Vzkaz odeslán")
            } catch (e: Exception) { toast(context, "Chyba") }
}
