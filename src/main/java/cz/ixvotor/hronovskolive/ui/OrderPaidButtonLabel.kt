/*
 * Composable button label whose text is chosen only from existing: null gives the order-and-pay
 * wording, otherwise the save wording.
 */
package cz.ixvotor.hronovskolive.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cz.ixvotor.hronovskolive.data.PaidAdOwn

class OrderPaidButtonLabel(private val existing: PaidAdOwn?) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        Text(if (existing == null) "Objednat a zaplatit" else "Uložit")
    }
}
