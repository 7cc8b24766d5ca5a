/*
 * Renders one entry of the admin paid-ad list as a card showing a status chip, title, text,
 * images, advertiser nickname, a payment line and action buttons. Calling invoke with an index
 * reads only items[index]. The scope, app state, context and both MutableState holders are not
 * used for drawing; they are handed to click-handler objects built during composition. The approve
 * and cancel handlers receive itemsState, while reject receives rejectTarget, so list updates and
 * pending rejections are handled outside this class. Which buttons appear depends only on the
 * status string.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.ixvotor.hronovskolive.data.PaidAdAdmin
import cz.ixvotor.hronovskolive.util.DateUtils
import kotlinx.coroutines.CoroutineScope

class PaidAdItemContent(
    private val items: List<PaidAdAdmin>,
    private val scope: CoroutineScope,
    private val state: AppState,
    private val context: Context,
    private val itemsState: MutableState<List<PaidAdAdmin>>,
    private val rejectTarget: MutableState<PaidAdAdmin?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index lies outside items, so the lazy list must be
        // sized from this same list.
        val adminPaidAd = items[index]
        val it = adminPaidAd
        Card(
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 6.dp),
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                PaidStatusChip(it.status, it.expiresAt)
                Spacer(Modifier.height(6.dp))
                Text(it.title, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(it.text, fontSize = 14.sp)
                // One PostImage is drawn per URL, in list order; an empty images list draws
                // nothing, so the 8 dp spacer follows the text directly.
                for (url in it.images) {
                    PostImage(url)
                }
                Spacer(Modifier.height(8.dp))
                Text("Inzerent: ${it.author.nickname}", fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,)
                // Example: variable symbol 123 and amount 500 give "VS 123 · 500 Kč · vytvořeno "
                // followed by whatever DateUtils.format returns for createdAt.
                Text(
                    "VS ${it.variableSymbol} " +
                            "· ${it.amount} Kč · " +
                            "vytvořeno ${DateUtils.format(it.createdAt)}",
                    color = Color.Gray, fontSize = 12.sp,
                )
                Spacer(Modifier.height(8.dp))
                // Buttons sit left to right in one row; for any status other than
                // awaiting_approval only the cancel button is shown.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Approve and reject are offered only while the ad waits for approval
                    if (it.status == "awaiting_approval") {
                        // The approve handler gets itemsState so it can replace the shown list.
                        Button(
                            onClick = PaidAdApproveClick(scope, state, it, context, itemsState),
                            colors = ButtonDefaults.buttonColors(Color(0xFF2E7D32)),
                        ) { Text("Schválit") }
                        Spacer(Modifier.width(8.dp))
                        // Reject only passes the ad to rejectTarget and does not call the API
                        // here.
                        OutlinedButton(
                            onClick = PaidAdRejectClick(it, rejectTarget),
                        ) { Text("Zamítnout") }
                        // The trailing spacer keeps a gap before the cancel button, but only when
                        // approve and reject are shown.
                        Spacer(Modifier.width(8.dp))
                    }
                    // Cancel is offered for every status and, like approve, passes itemsState to
                    // its handler.
                    TextButton(
                        onClick = PaidAdDeleteClick(scope, state, it, context, itemsState),
                    ) { Text("Zrušit") }
                }
            }
        }
    }
}
