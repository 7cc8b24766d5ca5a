/*
 * Exercises discussion topics, their comments and the Hledá se list through the UI against the API
 * replacement. The tall-screen qualifier keeps long lists composed so their nodes can be found.
 * Tests seed posts as another user with call, sometimes with the server clock moved back to make
 * content old. They then act in the app and assert both what is shown and what the server stored.
 * Helpers open one post's options menu, confirm a delete, answer the photo picker with a generated
 * PNG and read a node's top edge to check vertical order.
 */
package cz.ixvotor.hronovskolive

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J6 Diskuze topics, J7 comments, J8 Hledá se; a tall screen keeps the lists composed. */
@Config(qualifiers = "h1000dp")
class DiskuzeTest : AppTestBase() {

    /**
     * Matches only the Možnosti button under a node with this text, so the menu of that exact post
     * opens when every post has its own button.
     */
    private fun menuOf(text: String) {
        waitForText(text)
        compose.onNode(hasContentDescription("Možnosti") and hasAnyAncestor(hasText(text))).performClick()
    }
    /**
     * Writes an 8×8 PNG to the cache and clicks the picker button. It then returns that file's URI
     * as a successful result of the activity the app just started, because Robolectric runs no
     * real picker.
     */
    private fun pickPhoto() {
        val file = File(app.cacheDir, "foto.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        compose.onNodeWithText("Vybrat fotku").performClick()
        val pick = shadowOf(activity()).nextStartedActivityForResult
        shadowOf(activity()).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitForText("Fotka vybrána – změnit")
    }
    /**
     * Top edge in root coordinates; a smaller value is higher on screen.
     */
    private fun top(text: String) = waitForText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * The first Smazat is the menu item. Once the confirm dialog shows, the clickable Smazat is
     * its button.
     */
    private fun confirmDelete() {
        compose.onNodeWithText("Smazat").performClick()
        waitForText("Opravdu smazat tento příspěvek?")
        compose.onNode(hasText("Smazat") and hasClickAction()).performClick()
    }

    /**
     * Creates a topic and its comment with the server clock 40 days back (40 × 86 400 000 ms),
     * then restores the clock. A new topic with a padded title and a photo must be listed above
     * the Archiv header, and that header above the old topic.
     */
    @Test fun topicIsCreatedOpenedAndArchivedBelowActive() {
        register("other", "Soused")
        val now = System.currentTimeMillis()
        server.clock = { now - 40 * 86_400_000L }
        val old = call("other", "topics_create", "title" to "Staré téma", "body" to "Dávno").getInt("id")
        call("other", "comments_create", "parent_type" to "topic", "parent_id" to old, "text" to "Loni")
        server.clock = { now }
        launchRegistered()
        compose.onNodeWithText("Diskuze").performClick()
        waitForText("Staré téma")
        compose.onNodeWithContentDescription("Přidat").performClick()
        val create = waitForText("Založit")
        compose.onNodeWithText("Text").performTextInput("Kdo půjde?")
        // Založit stays disabled while the title is empty, even with body text filled in.
        create.assertIsNotEnabled()
        // The padding checks that the stored title is trimmed.
        compose.onNodeWithText("Název").performTextInput("  Ples  ")
        pickPhoto()
        create.performClick()
        waitForText("Ples")
        val topic = server.posts.single { it.type == "topic" && it.authorId == server.user(DEVICE)!!.id }
        assertEquals("Ples" to "Kdo půjde?", topic.title to topic.text)
        // Fetches the stored image from the server root in place of api.php. The JPEG start marker
        // FF D8 shows the picked PNG was stored as JPEG.
        val jpeg = URL(server.baseUrl.replace("/api.php", topic.image!!)).readBytes()
        assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })
        assertTrue(top("Ples") < top("Archiv") && top("Archiv") < top("Staré téma"))
        compose.onNodeWithText("Staré téma").performClick()
        waitForText("Loni")
        compose.onNodeWithContentDescription("Zpět").performClick()
        menuOf("Kdo půjde?")
        confirmDelete()
        waitForNoText("Ples")
        // Waits for the server to drop the topic too, not only the list.
        waitFor { server.posts.none { it.id == topic.id } }
    }

    /**
     * A new comment raises the header count from 1 to 2 and is stored under the search. Another
     * user's comment offers Nahlásit but no Smazat, while one's own can be deleted.
     */
    @Test fun commentIsAddedAndDeletedByOwnerOnly() {
        register("other", "Soused")
        val id = call("other", "searches_create", "title" to "Ztratil se pes", "text" to "Hnědý").getInt("id")
        call("other", "comments_create", "parent_type" to "search", "parent_id" to id, "text" to "Viděl jsem ho")
        launchRegistered()
        compose.onNodeWithText("Hledá se").performClick()
        waitForText("Ztratil se pes").performClick()
        waitForText("Komentáře (1)")
        compose.onNode(hasSetTextAction()).performTextInput("Pomůžu hledat")
        compose.onNodeWithContentDescription("Odeslat").performClick()
        waitForText("Komentáře (2)")
        waitForText("Pomůžu hledat")
        assertEquals(2, server.posts.count { it.type == "comment" && it.parentType == "search" && it.parentId == id })
        menuOf("Viděl jsem ho")
        compose.onNodeWithText("Nahlásit").assertExists()
        compose.onNodeWithText("Smazat").assertDoesNotExist()
        compose.onNodeWithText("Nahlásit").performClick()
        // Closes the report dialog without sending a report.
        compose.onNodeWithText("Zrušit").performClick()
        menuOf("Pomůžu hledat")
        confirmDelete()
        waitForText("Komentáře (1)")
        assertEquals(listOf("Viděl jsem ho"), server.posts.filter { it.type == "comment" }.map { it.text })
    }

    /**
     * A new search starts as HLEDA_SE, shown as HLEDÁ SE. Only the owner's menu offers Změnit
     * status, and choosing the third selectable option sets NALEZEN.
     */
    @Test fun searchIsCreatedAndOnlyItsOwnerChangesStatus() {
        register("other", "Soused")
        call("other", "searches_create", "title" to "Ztratil se pes", "text" to "Hnědý")
        launchRegistered()
        compose.onNodeWithText("Hledá se").performClick()
        waitForText("Ztratil se pes")
        compose.onNodeWithContentDescription("Přidat").performClick()
        compose.onNodeWithText("Co hledáš").performTextInput("Klíče")
        // Přidat stays disabled until the description is filled too.
        compose.onNodeWithText("Přidat").assertIsNotEnabled()
        compose.onNodeWithText("Popis").performTextInput("U kostela")
        compose.onNodeWithText("Přidat").performClick()
        waitForNoText("Co hledáš")
        waitForText("Klíče")
        val mine = server.posts.single { it.type == "search" && it.title == "Klíče" }
        assertEquals("HLEDA_SE", mine.status)
        // Both texts on one merged node means the card itself shows the status label.
        compose.onNode(hasText("Klíče") and hasText("HLEDÁ SE")).assertExists()
        menuOf("Hnědý")
        compose.onNodeWithText("Změnit status").assertDoesNotExist()
        compose.onNodeWithText("Nahlásit").performClick()
        compose.onNodeWithText("Zrušit").performClick()
        menuOf("U kostela")
        compose.onNodeWithText("Změnit status").performClick()
        // The third selectable option in the status list is expected to be NALEZEN.
        compose.onAllNodes(isSelectable())[2].performClick()
        waitFor { compose.onAllNodes(hasText("Klíče") and hasText("NALEZEN")).fetchSemanticsNodes().isNotEmpty() }
        // mine is the server's stored object, so the assertion sees the status the app changed.
        assertEquals("NALEZEN", mine.status)
    }

    /**
     * With the server stopped after the list has loaded, a failed create shows a toast and keeps
     * the dialog open with the typed text. ShadowToast.reset clears the first toast so the second
     * waitForToast cannot match it.
     */
    @Test fun failedCreateKeepsWhatWasWritten() {
        launchRegistered()
        compose.onNodeWithText("Diskuze").performClick()
        waitForText("Zatím žádná témata.", substring = true)
        server.stop()
        compose.onNodeWithContentDescription("Přidat").performClick()
        compose.onNodeWithText("Název").performTextInput("Ples")
        compose.onNodeWithText("Založit").performClick()
        waitForToast("Nepodařilo se odeslat.")
        compose.onNodeWithText("Ples").assertExists()
        compose.onNodeWithText("Zrušit").performClick()
        ShadowToast.reset()
        compose.onNodeWithText("Hledá se").performClick()
        // The search list fails to load because the server is down.
        waitForText("Nepodařilo se načíst příspěvky.")
        compose.onNodeWithContentDescription("Přidat").performClick()
        compose.onNodeWithText("Co hledáš").performTextInput("Klíče")
        compose.onNodeWithText("Popis").performTextInput("U kostela")
        compose.onNodeWithText("Přidat").performClick()
        waitForToast("Nepodařilo se odeslat.")
        compose.onNodeWithText("Klíče").assertExists()
    }
}
