/*
 * Handler that opens the system details screen for this app's own package.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

// Otevře systémové nastavení této aplikace.
internal class OpenAppSettings(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        try {
            // NEW_TASK lets a non-activity context start the screen, and any launch failure is
            // swallowed without feedback.
            context.startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${context.packageName}"),
                ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        } catch (_: Exception) {
        }
    }
}
