/*
 * Renders the body of one paid ad card: a status chip with the expiry time, the bold title, up to
 * three lines of the ad text, and a row of actions. The actions reach the caller only through the
 * MutableState parameters and the shared AppState. The payment button writes the fetched
 * PaymentInfo into qrInfo, and the edit button puts this ad into editTarget. The delete button
 * calls the API first and refreshes items through reload only after that call succeeds. Both
 * network actions run as coroutines in the scope the caller passes in, so they are not tied to
 * this composable's own lifetime.
 */
package cz.ixvotor.hronovskolive.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import cz.ixvotor.hronovskolive.data.PaidAdOwn
import cz.ixvotor.hronovskolive.data.PaymentInfo
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

// Tělo karty inzerátu. Všechno se čte z `ad`.
@Composable
internal fun ColumnScope.PaidAdCardContent(
    ad: PaidAdOwn,
    scope: CoroutineScope,
    state: AppState,
    context: Context,
    qrInfo: MutableState<PaymentInfo?>,
    editTarget: MutableState<PaidAdOwn?>,
    items: MutableState<List<PaidAdOwn>?>
) {
    // All content is placed in a nested Column with 14 dp padding on every side, instead of
    // directly in the receiver ColumnScope.
    Column(
        modifier = Modifier.padding(14.dp),
        horizontalAlignment = Alignment.Start,
        content = { // this: ColumnScope
            PaidStatusChip(
                status = ad.status,
                expiresAt = ad.expiresAt
            )
            Spacer(
                modifier = Modifier.height(6.dp)
            )
            Text(
                text = ad.title,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
            Text(
                text = ad.text,
                color = Color.DarkGray,
                fontSize = 14.sp,
                maxLines = 3
            )
            Spacer(
                modifier = Modifier.height(8.dp)
            )
            Row(
                verticalAlignment = Alignment.Top,
                content = { // this: RowScope
                    if (ad.status == "awaiting_approval") {
                        // Only an exact status string of "awaiting_approval" shows the payment
                        // button; any other value, including an unknown one, shows just the edit
                        // and delete buttons.
                        OutlinedButton(
                            onClick = {
                                scope.launch(
                                    context = EmptyCoroutineContext,
                                    start = CoroutineStart.DEFAULT,
                                    block = {
                                        try {
                                            // The result replaces any value qrInfo already held;
                                            // if the call throws, qrInfo keeps its previous value.
                                            qrInfo.value = state.api.paidPaymentInfo(ad.id)
                                        } catch (e: Exception) {
                                            // Every exception from the request, whatever its
                                            // cause, ends in the same short message with no
                                            // further detail.
                                            toast(
                                                context = context,
                                                msg = "Chyba"
                                            )
                                        }
                                    }
                                )
                            },
                            content = { Text("QR platba") }
                        )
                        // The 8 dp gap sits inside the if, so when the payment button is hidden no
                        // extra space appears before the edit button.
                        Spacer(
                            modifier = Modifier.width(8.dp)
                        )
                    }

                    TextButton(
                        onClick = { editTarget.value = ad },
                        content = { Text("Upravit") }
                    )

                    TextButton(
                        onClick = {
                            scope.launch(
                                context = EmptyCoroutineContext,
                                start = CoroutineStart.DEFAULT,
                                block = {
                                    try {
                                        // A failed delete shows a message and ends the coroutine
                                        // with no reload, so the list stays as it was.
                                        state.api.paidDelete(ad.id)
                                    } catch (e: Exception) {
                                        toast(context = context, msg = "Mazání se nezdařilo.")
                                        return@launch
                                    }

                                    try {
                                        // The refresh runs only after paidDelete returned
                                        // normally, and it gets the same scope and items state the
                                        // card was given. Exceptions thrown directly by this call
                                        // are caught and dropped without any message, so a failed
                                        // refresh looks the same to the user as a successful one.
                                        reload(
                                            scope = scope,
                                            state = state,
                                            items = items
                                        )
                                    } catch (e: Exception) {
                                        // chyba při obnovení seznamu se ignoruje
                                    }
                                }
                            )
                        },
                        content = { Text("Smazat") }
                    )
                }
            )
        }
    )
}
