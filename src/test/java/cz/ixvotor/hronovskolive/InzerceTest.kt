/*
 * Covers private and paid ads end to end. For private ads: choosing a category, the long-press
 * start filter that survives a restart, and editing, sharing and deleting. For paid ads: ordering
 * with a payment QR, then admin approval or deletion. Tests seed ads with call, including
 * admin-only calls, act through the Compose tree and compare with server.posts. inDialog is needed
 * where a chip, menu item or button behind a dialog carries the same text as a dialog control.
 */
package cz.ixvotor.hronovskolive

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** J4 private ads, J5 paid ads. */
class InzerceTest : AppTestBase() {

    /**
     * Only clickable nodes inside a dialog match, so same-labelled chips or buttons behind it are
     * skipped.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()) and hasClickAction())

    private fun paid() = server.posts.filter { it.type == "paid" }

    @Test fun newAdShowsUnderItsCategoryAndLongPressedFilterIsDefaultAtNextStart() {
        register("other", "Soused")
        call("other", "ads_create", "text" to "Prodám kolo", "category" to "PRODAM")
        launchRegistered()
        waitForText("Prodám kolo")
        compose.onNodeWithContentDescription("Přidat").performClick()
        // Picks the Daruji category inside the create dialog, not the Daruji filter chip on the
        // list.
        inDialog("Daruji").performClick()
        compose.onNodeWithText("Text inzerátu").performTextInput("Koťata zdarma")
        compose.onNodeWithText("Zveřejnit").performScrollTo().performClick()
        waitForText("Koťata zdarma")
        assertEquals("DARUJI", server.posts.single { it.text == "Koťata zdarma" }.category)
        // Long-pressing the filter chip both saves it as the start filter and applies it, so the
        // other user's PRODAM ad disappears.
        compose.onNodeWithText("Daruji").performScrollTo().performTouchInput { longClick() }
        waitForToast("Filtr nastaven jako výchozí při spuštění.")
        waitForNoText("Prodám kolo")
        // After the restart the saved filter is preselected and marked with ★.
        restart()
        waitForText("★ Daruji")
        waitForText("Koťata zdarma")
        compose.onNodeWithText("Prodám kolo").assertDoesNotExist()
        compose.onNodeWithText("Koťata zdarma").performTouchInput { longClick() }
        compose.onNodeWithText("Upravit").performClick()
        compose.onNodeWithText("Text inzerátu").performTextReplacement("Štěňata zdarma")
        compose.onNodeWithText("Uložit").performScrollTo().performClick()
        waitForText("Štěňata zdarma")
        // Replacing the text must keep the category.
        assertEquals("DARUJI", server.posts.single { it.type == "ad" && it.authorId == server.user(DEVICE)!!.id }.category)
        compose.onNodeWithText("Štěňata zdarma").performTouchInput { longClick() }
        compose.onNodeWithText("Sdílet").performClick()
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent. Its text begins with
        // the label, the category and then the ad text.
        val shared = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("🏷️ Inzerát – DARUJI\n\nŠtěňata zdarma"))
        compose.onNodeWithText("Štěňata zdarma").performTouchInput { longClick() }
        compose.onNodeWithText("Smazat").performClick()
        inDialog("Smazat").performClick()
        // Deleting the only ad under the active filter shows the empty message, while the other
        // user's ad stays stored.
        waitForText("V této kategorii není žádný inzerát.")
        assertEquals(listOf("Prodám kolo"), server.posts.filter { it.type == "ad" }.map { it.text })
    }

    /**
     * An order needs a title and the toggle, after which the server holds one paid ad. Its
     * variable symbol, the 200 CZK price and the QR are shown, and after admin approval a manual
     * refresh lists it as PLACENÁ.
     */
    @Test fun orderShowsPaymentQrAndApprovalPublishesTheAd() {
        launchRegistered()
        waitForText("💳 Objednat placenou inzerci").performClick()
        compose.onNodeWithText("Text inzerátu").performTextInput("Horské kolo")
        // onNode requires a single match, so this is the screen's only toggleable node. Objednat
        // inzerci stays disabled until the title is filled as well.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        val order = inDialog("Objednat inzerci")
        order.assertIsNotEnabled()
        compose.onNodeWithText("Nadpis").performTextInput("Kolo")
        order.assertIsEnabled().performScrollTo().performClick()
        waitFor { paid().size == 1 }
        val ad = paid().single()
        waitForText(ad.variableSymbol)
        waitForText("200 CZK")
        compose.onNodeWithContentDescription("QR platba").assertExists()
        // Copies the variable symbol; the clipboard's first item must equal it.
        compose.onNodeWithText("📋 Symbol").performScrollTo().performClick()
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(ad.variableSymbol, clip.primaryClip!!.getItemAt(0).text)
        val png = ByteArrayOutputStream() // Robolectric has no MediaStore provider: catch the first insert's stream
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), png)
        compose.onNodeWithText("Uložit QR do galerie").performScrollTo().performClick()
        waitForToast("QR uloženo do galerie.")
        assertTrue(png.size() > 0)
        compose.onNodeWithText("Zavřít").performScrollTo().performClick()
        // Before approval the paid ad is not listed.
        compose.onNodeWithText("PLACENÁ").assertDoesNotExist()
        call("x", "admin_paid_approve", "id" to ad.id, admin = true)
        // The refresh button reloads the list, so no poll is needed.
        compose.onNodeWithContentDescription("Obnovit").performClick()
        waitForText("PLACENÁ")
        waitForText("Horské kolo")
    }

    /**
     * A paid ad created through the API is listed as awaiting payment, and its QR can be reopened.
     * Its title can be edited on the server, and Smazat removes it with no confirm dialog.
     */
    @Test fun myPaidAdIsPaidAgainEditedAndDeleted() {
        launchRegistered()
        val id = call(DEVICE, "paid_create", "title" to "Byt", "text" to "2+1").getInt("id")
        waitForText("Moje placené inzeráty").performClick()
        waitForText("Čeká na platbu / schválení")
        compose.onNodeWithText("QR platba").performClick()
        waitForText(paid().single().variableSymbol)
        compose.onNodeWithText("Zavřít").performScrollTo().performClick()
        compose.onNodeWithText("Upravit").performClick()
        compose.onNodeWithText("Nadpis").performTextReplacement("Byt 3+1")
        compose.onNodeWithText("Uložit změny").performScrollTo().performClick()
        waitFor { server.posts.single { it.id == id }.title == "Byt 3+1" }
        waitForText("Byt 3+1")
        compose.onNodeWithText("Smazat").performClick()
        waitForText("Zatím nemáš žádnou placenou inzerci.")
        assertEquals(0, paid().size)
    }

    /**
     * Another user's approved ad offers a similar order, whose terms dialog can be cancelled. An
     * admin then deletes the ad through Smazat (admin) and its dialog.
     */
    @Test fun foreignPaidAdOffersSimilarOrderAndAdminDeletesIt() {
        register("other", "Soused")
        val id = call("other", "paid_create", "title" to "Chata", "text" to "U lesa").getInt("id")
        call("x", "admin_paid_approve", "id" to id, admin = true)
        launchRegistered()
        loginAsAdmin()
        // Leaves the screen loginAsAdmin ends on before switching to the Inzerce tab.
        compose.onNodeWithContentDescription("Zpět").performClick()
        compose.onNodeWithText("Inzerce").performClick()
        waitForText("💳 Objednat podobnou inzerci").performClick()
        waitForText("Souhlasím s podmínkami")
        compose.onNodeWithText("Zrušit").performScrollTo().performClick()
        compose.onNodeWithText("Chata").performTouchInput { longClick() }
        compose.onNodeWithText("Smazat (admin)").performClick()
        inDialog("Smazat").performClick()
        waitFor { paid().isEmpty() }
        waitForNoText("Chata")
    }
}
