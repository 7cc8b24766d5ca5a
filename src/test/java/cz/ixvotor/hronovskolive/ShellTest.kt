/*
 * Checks the app shell against the API replacement. This covers tab badges and the long-press
 * start tab, and the long-press post menu: report, react, write privately, mute, warn and delete.
 * It also covers queued server popups, push token upload with the notification permission request,
 * and the full-screen photo dialog. Users, posts, warnings and broadcasts are prepared with call
 * before or after launch. The tests then assert the server's posts, reports, notifications and
 * broadcasts. otherAd registers the second user and posts one PRODAM ad for it.
 */
package cz.ixvotor.hronovskolive

import android.Manifest
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.espresso.Espresso
import com.google.firebase.messaging.FirebaseMessaging
import cz.ixvotor.hronovskolive.data.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J3 bottom navigation, J10 post actions, J15 server popups, J17 push token, J18 full-screen photo. */
class ShellTest : AppTestBase() {

    /**
     * With present = false it waits until no node matches, for badges and dialogs that must
     * disappear.
     */
    private fun waitForNode(m: SemanticsMatcher, present: Boolean = true) =
        compose.waitUntil(TIMEOUT) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() == present }

    private fun menu(post: String, action: String) {
        waitForText(post).performTouchInput { longClick() }
        compose.onNodeWithText(action).performClick()
    }

    private fun otherAd(text: String, image: String? = null) {
        register("other", "Soused")
        call("other", "ads_create", "text" to text, "category" to "PRODAM", "image" to image)
    }

    /**
     * Content the other user adds after launch shows as Nové badges on Diskuze and Více after a
     * restart, and opening Diskuze clears its badge. Long-pressing Hledá se makes it the start
     * tab; the restart confirms this by showing the empty search list.
     */
    @Test fun badgeForNewContentAndLongPressSetsStartTab() {
        launchRegistered()
        register("other", "Soused")
        call("other", "topics_create", "title" to "Nové téma", "body" to "Ahoj")
        call("other", "dm_send", "recipient_id" to server.user(DEVICE)!!.id, "text" to "Ahoj")
        compose.onNodeWithText("Hledá se").performTouchInput { longClick() }
        // Lets the toast be posted before its text is read directly.
        compose.waitForIdle()
        assertEquals("„Hledá se\" nastaveno jako výchozí záložka při spuštění.", ShadowToast.getTextOfLatestToast())
        restart()
        waitForText("Zatím tu nikdo nic nehledá.")
        val diskuzeBadge = hasText("Diskuze") and hasContentDescription("Nové")
        waitForNode(diskuzeBadge)
        waitForNode(hasText("Více") and hasContentDescription("Nové"))
        compose.onNodeWithText("Diskuze").performClick()
        waitForText("Nové téma")
        waitForNode(diskuzeBadge, present = false)
    }

    @Test fun postMenuReportsReactsWritesAndMutes() {
        otherAd("Prodám kolo")
        launchRegistered()
        menu("Prodám kolo", "Nahlásit")
        compose.onNodeWithText("Důvod (nepovinné)").performTextInput("Podvod")
        // Only the clickable Nahlásit, the dialog's button, is matched.
        compose.onNode(hasText("Nahlásit") and hasClickAction()).performClick()
        waitFor { server.reports.singleOrNull()?.reason == "Podvod" }
        // One tap on 👍 0 stores a reaction keyed by the launched user's id with value 1.
        compose.onNodeWithText("👍 0").performScrollTo().performClick()
        waitForText("👍 1")
        assertEquals(mapOf(server.user(DEVICE)!!.id to 1), server.posts.single().reactions)
        menu("Prodám kolo", "Napsat soukromě")
        waitForText("Napiš první zprávu uživateli Soused.")
        // Leaves the private message screen again before the mute.
        Espresso.pressBack()
        menu("Prodám kolo", "Skrýt příspěvky uživatele")
        waitForText("V této kategorii není žádný inzerát.")
        // The mute must persist across a restart.
        restart()
        waitForText("V této kategorii není žádný inzerát.")
        compose.onNodeWithText("Prodám kolo").assertDoesNotExist()
    }

    /**
     * DEVICE is an admin on the server and its password is in Prefs before launch, so admin items
     * show. A warning with delete adds one warning to the other user. Two notifications follow in
     * order, warning then deleted, and the first ends with the typed message. Deleting one's own
     * ad goes through the owner's confirm.
     */
    @Test fun adminWarnsAndDeletesAndOwnerDeletes() {
        register(DEVICE, "Admin")
        call(DEVICE, "admin_login", admin = true)
        call(DEVICE, "ads_create", "text" to "Moje kolo", "category" to "DARUJI")
        otherAd("Spam B")
        call("other", "ads_create", "text" to "Spam A", "category" to "PRODAM")
        Prefs(app).adminPassword = ADMIN_PASSWORD
        launch()
        menu("Spam A", "Výstraha + smazat")
        compose.onNodeWithText("Vzkaz – co porušil (nepovinné)").performTextInput("Nevhodné")
        compose.onNodeWithText("Udělit výstrahu").performClick()
        waitForNoText("Spam A")
        menu("Spam B", "Smazat (admin)")
        compose.onNodeWithText("Smazat").performClick()
        waitForNoText("Spam B")
        menu("Moje kolo", "Smazat")
        compose.onNode(hasText("Smazat") and hasClickAction()).performClick()
        waitForNoText("Moje kolo")
        assertEquals(emptyList<Any>(), server.posts)
        assertEquals(1, server.user("other")!!.warnings)
        assertEquals(listOf("warning", "deleted"), server.notifications.map { it.type })
        assertTrue(server.notifications[0].body.endsWith("Nevhodné"))
    }

    /**
     * A warning and a broadcast queued before launch show one at a time, warning first. Each is
     * marked acknowledged on the server once dismissed.
     */
    @Test fun serverPopupsShowOneAtATimeUntilAcknowledged() {
        register(DEVICE, "Tester")
        call("admin", "admin_warn", "user_id" to server.user(DEVICE)!!.id, "message" to "Pozor", admin = true)
        call("admin", "admin_broadcast", "title" to "Oznámení obce", "body" to "Zítra trh", admin = true)
        launch()
        waitForText("Výstraha od administrátora")
        compose.onNodeWithText("Oznámení obce").assertDoesNotExist()
        compose.onNodeWithText("Rozumím").performClick()
        waitForText("Oznámení obce")
        compose.onNodeWithText("Beru na vědomí").performClick()
        waitForNoText("Oznámení obce")
        waitFor { server.notifications.single().acked && server.broadcasts.single().ackedBy.isNotEmpty() }
    }

    @Test fun pushTokenReachesServerAndPermissionIsAsked() {
        launchRegistered()
        // The token the app uploads must equal the one FirebaseMessaging returns in the test.
        waitFor { server.pushTokens[DEVICE] == FirebaseMessaging.getInstance().token.result }
        // The last permission request must ask for exactly POST_NOTIFICATIONS.
        val asked = shadowOf(activity()).lastRequestedPermission?.requestedPermissions?.toList()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked)
    }

    /**
     * The ad photo opens a dialog that closes on a tap and also on back.
     */
    @Test fun photoOpensFullScreenAndClosesOnTapOrBack() {
        otherAd("Kočárek", "data:image/png;base64,$PNG")
        launchRegistered()
        waitForText("Kočárek")
        compose.onNodeWithContentDescription("Fotka").performScrollTo().performClick()
        waitForNode(isDialog())
        compose.onNode(isDialog()).performClick()
        waitForNode(isDialog(), present = false)
        compose.onNodeWithContentDescription("Fotka").performScrollTo().performClick()
        waitForNode(isDialog())
        Espresso.pressBack()
        waitForNode(isDialog(), present = false)
    }

    companion object {
        /**
         * Base64 PNG used as a data URI image for an ad.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
    }
}
