/*
 * Renders one row of a lazy list of paid ads. The row index picks an entry from items, which is
 * cast to PaidAdOwn and shown inside a padded, full-width card. The scope, state, context and the
 * qrInfo, editTarget and itemsState holders are handed unchanged to PaidAdCardContent.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cz.ixvotor.hronovskolive.data.PaidAdOwn
import cz.ixvotor.hronovskolive.data.PaymentInfo
import kotlinx.coroutines.CoroutineScope

class PaidItemsContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val state: AppState,
    private val context: Context,
    private val qrInfo: MutableState<PaymentInfo?>,
    private val editTarget: MutableState<PaidAdOwn?>,
    private val itemsState: MutableState<List<PaidAdOwn>?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        // The cast throws ClassCastException when the entry is null or any other type.
        val own = items[i] as PaidAdOwn
        Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
            PaidAdCardContent(own, scope, state, context, qrInfo, editTarget, itemsState)
        }
    }
}
