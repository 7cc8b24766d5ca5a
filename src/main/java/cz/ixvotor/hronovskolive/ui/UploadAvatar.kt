/*
 * Shrinks the picked image into a data URL and sends it as the new avatar. It then stores the
 * returned avatar in AppState and shows a toast with the outcome.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import android.net.Uri

import cz.ixvotor.hronovskolive.util.ImageUtils

// Nahraje vybranou fotku: zmenší ji a odešle serveru.
internal suspend fun uploadAvatar(
    context: Context,
    uri: Uri,
    state: AppState,
) {
    // A null conversion ends silently, with no request and no toast.
    val dataUrl = ImageUtils.uriToResizedBase64(context, uri) ?: return
    try {
        val avatar = state.api.updateAvatar(dataUrl)
        state.updateMyAvatar(avatar)
        toast(context, "Avatar změněn.")
    } catch (e: Exception) {
        toast(context, "Změna se nezdařila.")
    }
}
