package cz.ixvotor.hronovskolive

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import apistub.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J14 admin panel, reached through the admin login in Více. */
class AdminTest : AppTestBase() {

    private fun openAdmin(tab: String) {
        launchRegistered()
        loginAsAdmin()
        waitForText(tab).performScrollTo().performClick()
    }

    private fun click(text: String, i: Int = 0) = compose.onAllNodesWithText(text)[i].performScrollTo().performClick()

    /** Fills a dialog's field and presses its button (the dialog is the last root). */
    private fun dialog(hint: String, input: String, button: String) {
        waitForText(hint).performTextInput(input)
        compose.onAllNodesWithText(button).onLast().performClick()
    }

    private fun waitForCount(text: String, n: Int) =
        compose.waitUntil(TIMEOUT) { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == n }

    private fun id(device: String) = server.user(device)!!.id
    private fun post(title: String) = server.posts.find { it.title == title }

    @Test fun reportsDeleteDismissAndWarn() {
        register("autor", "Autor")
        register("udavac", "Udavač")
        for (t in listOf("Spam jedna", "Spam dva", "Spam tři")) {
            val pid = call("autor", "topics_create", "title" to t).getInt("id")
            call("udavac", "report_create", "content_type" to "topic", "content_id" to pid, "reason" to "Reklama")
        }
        openAdmin("Nahlášení (3)")
        waitForText("Spam tři")
        click("Smazat")
        waitFor { post("Spam tři") == null && server.notifications.any { it.userId == id("autor") && it.type == "deleted" } }
        waitForNoText("Spam tři")
        click("Zamítnout")
        waitFor { server.reports.count { it.open } == 1 }
        assertTrue(post("Spam dva") != null)
        waitForNoText("Spam dva")
        click("Výstraha")
        dialog("Zpráva pro uživatele (nepovinná)", "Žádné reklamy", "Udělit")
        waitForText("Žádná nahlášení.")
        assertEquals(1, server.user("autor")!!.warnings)
        assertTrue(post("Spam jedna") == null && server.reports.none { it.open })
    }

    @Test fun usersSortedWarnUnblockRenameMessageDelete() {
        server.clock = { System.currentTimeMillis() - 30 * ApiServer.DAY }
        register("spac", "Spáč")
        server.clock = { System.currentTimeMillis() }
        register("cenek", "Čeněk")
        repeat(2) { call("admin", "admin_warn", "user_id" to id("cenek"), admin = true) }
        openAdmin("Uživatelé")
        waitForText("Aktivní (posledních 7 dní): 2")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Pasivní (déle nepoužívané): 1"))
        compose.onNode(hasScrollToNodeAction()).performScrollToIndex(0)
        // Czech order puts Čeněk before Tester (the server's plain order doesn't), so row 0 is Čeněk.
        waitForText("Výstrahy: 2", substring = true)
        click("Výstraha")
        dialog("Zpráva pro uživatele (nepovinná)", "Pozor", "Udělit")
        waitForText("Výstrahy: 3", substring = true)
        assertTrue(server.user("cenek")!!.blocked)
        click("Odblokovat")
        waitFor { !server.user("cenek")!!.blocked }
        assertEquals(3, server.user("cenek")!!.warnings)
        waitForNoText("Odblokovat")
        click("Výstraha")
        dialog("Zpráva pro uživatele (nepovinná)", "Znovu", "Udělit")
        waitForText("Odblokovat a vynulovat výstrahy").performClick()
        waitFor { server.user("cenek")!!.warnings == 0 && !server.user("cenek")!!.blocked }
        waitForNoText("Odblokovat a vynulovat výstrahy")
        click("Přejmenovat")
        dialog("Nová přezdívka", "Cyril", "Přejmenovat")
        waitForText("Cyril")
        assertEquals("Cyril", server.user("cenek")!!.nickname)
        click("Vzkaz")
        dialog("Text vzkazu", "Ahoj", "Odeslat")
        waitFor { server.notifications.any { it.userId == id("cenek") && it.type == "message" && it.body == "Ahoj" } }
        click("Smazat")
        compose.onAllNodesWithText("Smazat").onLast().performClick()
        waitFor { server.user("cenek") == null }
        waitForNoText("Cyril")
    }

    @Test fun inboxReplyAndMarkRead() {
        register("pisatel", "Pisatel")
        call("pisatel", "admin_inbox_send", "text" to "Dotaz na pravidla")
        call("pisatel", "admin_inbox_send", "text" to "Díky za appku")
        openAdmin("Zprávy (2)")
        waitForText("Díky za appku")
        click("Odpovědět")
        dialog("Text odpovědi", "Není zač", "Odeslat")
        waitFor { server.notifications.any { it.userId == id("pisatel") && it.body == "Není zač" } }
        waitFor { server.inbox.single { it.text == "Díky za appku" }.read }
        assertTrue(!server.inbox.single { it.text == "Dotaz na pravidla" }.read)
        waitForCount("Přečteno", 1)
        click("Přečteno")
        waitFor { server.inbox.all { it.read } }
        waitForNoText("nepřečteno", substring = true)
    }

    @Test fun paidQueueApproveRejectDelete() {
        register("inzerent", "Inzerent")
        for (t in listOf("Kolo", "Auto", "Byt")) call("inzerent", "paid_create", "title" to t, "text" to "Prodám")
        openAdmin("Inzerce")
        waitForText("Byt")
        click("Schválit")
        waitFor { post("Byt")!!.status == "approved" }
        waitForText("Zveřejněno", substring = true)
        click("Zamítnout")
        dialog("Důvod zamítnutí (nepovinný)", "Chybí platba", "Zamítnout")
        waitFor { post("Auto")!!.status == "rejected" && post("Auto")!!.rejectReason == "Chybí platba" }
        waitFor { server.notifications.any { it.userId == id("inzerent") && it.body.contains("Chybí platba") } }
        waitForText("Zamítnuto")
        click("Zrušit")
        waitFor { post("Byt") == null }
        waitForNoText("Byt")
        assertEquals("awaiting_approval", post("Kolo")!!.status)
    }

    @Test fun broadcastReachesOtherUsers() {
        register("soused", "Soused")
        openAdmin("Mimořádná zpráva")
        compose.onNodeWithText("Nadpis").performTextInput("Voda")
        compose.onNodeWithText("Text").performTextInput("Zítra nepoteče voda.")
        compose.onNodeWithText("Odeslat všem").performScrollTo().performClick()
        waitFor { server.broadcasts.isNotEmpty() }
        val popups = call("soused", "me").getJSONArray("broadcasts")
        assertEquals("Voda", popups.getJSONObject(0).getString("title"))
        assertEquals("Zítra nepoteče voda.", popups.getJSONObject(0).getString("body"))
    }
}
