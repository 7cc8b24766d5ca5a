package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import cz.ixvotor.hronovskolive.data.PaidAdOwn
import cz.ixvotor.hronovskolive.data.PaymentInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OrderPaidSubmitAction(
    private val scope: CoroutineScope,
    private val submitting: MutableState<Boolean>,
    private val existing: PaidAdOwn?,
    private val state: AppState,
    private val images: SnapshotStateList<String>,
    private val onOrdered: (PaymentInfo?) -> Unit,
    private val context: Context,
    private val title: MutableState<String>,
    private val text: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Set before launching so the flag is already on while the request runs.
        submitting.value = true
        scope.launch {
            try {
                val t = title.value.trim()
                val x = text.value.trim()
                // Copies the images before the suspending call, so later edits to the list do not
                // change what is sent. Empty slots are left out.
                val imgList = images.filter { it.isNotBlank() }
                if (existing == null) {
                    // A new order yields payment details; an edit reports null
                    val info = state.api.paidCreate(t, x, imgList)
                    onOrdered(info)
                } else {
                    state.api.paidUpdate(existing.id, t, x, imgList)
                    toast(context, "Inzerát upraven.")
                    onOrdered(null)
                }
            } catch (e: Exception) {
                toast(context, "Chyba: ${e.message}")
                // Only a failure clears the flag; after success it stays set.
                submitting.value = false
            }
        }
    }
}
