package cz.ixvotor.hronovskolive

import androidx.compose.runtime.MutableState

/** Callback that opens the admin panel. */
fun openAdmin(showAdmin: MutableState<Boolean>): () -> Unit = { showAdmin.value = true }
