/*
 * Drives the chat and private messages end to end against the API replacement held by AppTestBase.
 * Each test seeds users and posts server-side with call, launches the app and acts through Compose
 * semantics. It then checks both the screen and what the server stored: posts, reports and
 * conversations. Messages another user sends through the API show only after poll advances the
 * test clock, so poll must come before the UI is queried.
 */
package cz.ixvotor.hronovskolive

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Test

/** J9 chat, J11 private messages. */
class ChatTest : AppTestBase() {

    /**
     * Resolves a registered device's user id; the !! fails the test at once if the device was
     * never registered.
     */
    private fun user(device: String) = server.user(device)!!.id
    /**
     * Posts of one type in id order, so index 0 is the oldest; tests index into this list to tie a
     * reply to the post it answers.
     */
    private fun posts(type: String) = server.posts.filter { it.type == type }.sortedBy { it.id }
    private fun input() = compose.onNode(hasSetTextAction())
    private fun send() = compose.onNodeWithContentDescription("Odeslat")
    /**
     * Scrolls the post into view before the long press, then waits for the menu item, which
     * appears only after the press.
     */
    private fun menu(text: String, item: String) {
        waitForText(text).performScrollTo().performTouchInput { longClick() }
        waitForText(item).performClick()
    }

    /** Lets the 5 s poll come round on the Compose test clock. */
    private fun poll() = compose.mainClock.advanceTimeBy(5_000)

    /**
     * The 👥 marker is taken as the sign that the chat screen has loaded.
     */
    private fun openChat() {
        compose.onNodeWithText("Chat").performClick()
        waitForText("👥", substring = true)
    }

    /**
     * Send stays disabled for empty and whitespace-only input, a reply stores the answered post's
     * id, and muting a user hides their posts but keeps one's own reply.
     */
    @Test fun chatSendsPollsAndReplies() {
        register("other", "Pepa")
        launchRegistered()
        openChat()
        waitForText("Zatím žádné zprávy", substring = true)
        send().assertIsNotEnabled()
        input().performTextInput("   ")
        send().assertIsNotEnabled()
        input().performTextInput("Ahoj všem")
        send().assertIsEnabled().performClick()
        waitForText("Ahoj všem")
        assertEquals("Ahoj všem", posts("chat").single().text)

        // Sent through the API by the other user, so it appears only after the next poll.
        call("other", "chat_send", "text" to "Kdo jde na ples?")
        poll()
        menu("Kdo jde na ples?", "Odpovědět")
        waitForText("Odpověď pro Pepa: ")
        input().performTextInput("Já!")
        send().performClick()
        waitForText("Já!")
        waitForNoText("Odpověď pro Pepa: ")
        // Index 1 is the other user's question and index 2 the reply, whose replyToId must point
        // back to it.
        assertEquals(posts("chat")[1].id, posts("chat")[2].replyToId)
        // Waits until the question's text is on two nodes, so the reply has rendered before the
        // mute is applied.
        compose.waitUntil(TIMEOUT) { compose.onAllNodesWithText("Kdo jde na ples?").fetchSemanticsNodes().size == 2 }
        menu("Kdo jde na ples?", "Skrýt příspěvky uživatele")
        waitForNoText("Kdo jde na ples?")
        compose.onNodeWithText("Já!").assertExists()
    }

    /**
     * An admin deletes the post after the reply is started, so the send fails; the toast shows and
     * no chat post remains on the server.
     */
    @Test fun failedChatSendShowsError() {
        register("other", "Pepa")
        call("other", "chat_send", "text" to "Smažu to")
        launchRegistered()
        openChat()
        menu("Smažu to", "Odpovědět")
        call("admin", "admin_delete", "content_type" to "chat", "content_id" to posts("chat")[0].id, admin = true)
        input().performTextInput("Proč?")
        send().performClick()
        waitForToast("Nepodařilo se odeslat.")
        assertEquals(0, posts("chat").size)
    }

    /**
     * Writing privately from a chat post creates a conversation on the other side, listing the
     * launched user with one unread message.
     */
    @Test fun privateMessageFromPostReachesOtherWithUnreadCount() {
        register("other", "Pepa")
        call("other", "chat_send", "text" to "Prodám kolo")
        launchRegistered()
        openChat()
        menu("Prodám kolo", "Napsat soukromě")
        waitForText("Napiš první zprávu uživateli Pepa.")
        input().performTextInput("Ještě máš to kolo?")
        send().performClick()
        waitForText("Ještě máš to kolo?").performTouchInput { longClick() }
        compose.onNodeWithText("Důvod (nepovinné)").assertDoesNotExist()
        // Reads the other user's conversations from the API; the first item must name the launched
        // user as partner.
        val conv = call("other", "dm_conversations").getJSONArray("items").getJSONObject(0)
        assertEquals("Tester", conv.getJSONObject("user").getString("nickname"))
        assertEquals(1, conv.getInt("unread"))
    }

    /**
     * An incoming private message shows as a count reachable from Více, can be reported with a
     * reason, and later messages arrive by polling while the conversation is open.
     */
    @Test fun unreadMessageShowsOnViceAndCanBeReported() {
        // DEVICE is registered before launch so its user id exists for the other user's message.
        register(DEVICE, "Tester")
        register("other", "Pepa")
        call("other", "dm_send", "recipient_id" to user(DEVICE), "text" to "Kup si los")
        launch()
        waitForText("Více").performClick()
        waitForText("Soukromé zprávy")
        // The 1 is the unread count; the conversation list then shows it again next to the sender.
        compose.onNodeWithText("1").performClick()
        waitForText("Pepa")
        compose.onNodeWithText("1").assertExists()
        compose.onNodeWithText("Pepa").performClick()
        waitForText("Kup si los").performTouchInput { longClick() }
        compose.onNodeWithText("Důvod (nepovinné)").performTextInput("Spam")
        // Index 1 picks the second node reading Nahlásit, the one that confirms the report.
        compose.onAllNodesWithText("Nahlásit")[1].performClick()
        waitForToast("Zpráva nahlášena.")
        assertEquals("dm", server.reports.single().contentType)
        // A message sent while the conversation is open shows only after the next poll.
        call("other", "dm_send", "recipient_id" to user(DEVICE), "text" to "Poslední šance")
        poll()
        waitForText("Poslední šance")
    }
}
