/*
 * Builds a status message by comparing the server's latest versionCode with the installed one. An
 * exception in either lookup yields the failure message instead.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.VersionInfo
import cz.ixvotor.hronovskolive.util.Updater

// Ručně zkontroluje verzi teď (upozornění na novou verzi přijde samo při spuštění aplikace).
internal suspend fun checkForUpdate(
    state: AppState,
    context: Context,
    updateMsg: MutableState<String?>,
) {
    updateMsg.value = try {
        val info: VersionInfo = state.api.checkVersion()
        val current = Updater.currentVersionCode(context)
        // Only a strictly larger code counts as newer. For example, server 12 against installed 12
        // gives the up-to-date message.
        if (info.versionCode > current) {
            "Je dostupná novější verze ${info.versionName}! " +
                "Otevři ji z upozornění při spuštění aplikace."
        } else {
            "Máš nejnovější verzi."
        }
    } catch (e: Exception) {
        "Kontrola se nezdařila."
    }
}
