/*
 * Reports a direct message to the API under the kind "dm", then shows a success or failure toast,
 * so exceptions from report do not leave this function.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context

import cz.ixvotor.hronovskolive.data.DmMessage

suspend fun reportDmMessage(state: AppState, message: DmMessage, reason: String, context: Context) =
    try {
        state.api.report("dm", message.id, reason)
        toast(context, "Zpráva nahlášena.")
    } catch (e: Exception) {
        toast(context, "Nahlášení se nezdařilo.")
    }
