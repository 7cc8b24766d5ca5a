package cz.ixvotor.hronovskolive

import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable

/** Launcher for the notification permission request; the result is ignored. */
@Composable
fun rememberNotificationPermissionLauncher() =
    androidx.activity.compose.rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }
