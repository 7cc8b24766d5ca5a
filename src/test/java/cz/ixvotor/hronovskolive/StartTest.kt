/*
 * Walks the first-start flow in the UI: a new device accepts the rules, picks a nickname and
 * reaches the tabs; a registered device skips the rules; a device blocked by warnings sends an
 * appeal that the server stores.
 */
package cz.ixvotor.hronovskolive

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test

/** J1 first start and onboarding, J2 blocked device. */
class StartTest : AppTestBase() {

    @Test fun newDeviceAcceptsRulesAndRegisters() {
        // Another device takes "Obsazeno" first, so the later try with that nickname must fail as
        // a duplicate.
        register("other", "Obsazeno")
        launch()
        waitForText("Pravidla používání")
        compose.onNodeWithText("✔ Souhlasím a pokračovat").performClick()
        waitForText("Vytvoř si přezdívku")
        val done = compose.onNodeWithText("✔ Hotovo, vstoupit do aplikace")
        // A one-letter nickname must leave the Done button disabled.
        compose.onNodeWithText("Přezdívka").performTextInput("a")
        done.assertIsNotEnabled()
        compose.onNodeWithText("Přezdívka").performTextReplacement("Obsazeno")
        done.performClick()
        waitForText("Tato přezdívka je už obsazená, zvol jinou.")
        compose.onNodeWithText("Přezdívka").performTextReplacement("Nováček")
        done.performClick()
        waitForText("Diskuze")
        // Only the final accepted nickname is stored for DEVICE.
        assertEquals("Nováček", server.user(DEVICE)?.nickname)
    }

    @Test fun knownDeviceGoesStraightToTabs() {
        launchRegistered()
        compose.onNodeWithText("Pravidla používání").assertDoesNotExist()
    }

    @Test fun blockedDeviceSendsAppeal() {
        register(DEVICE, "Zlobivec")
        // Three admin warnings must leave the device blocked, so launch shows the blocked screen
        // instead of the rules.
        repeat(3) { call("admin", "admin_warn", "user_id" to server.user(DEVICE)!!.id, "message" to "Pozor", admin = true) }
        launch()
        waitForText("Přístup zablokován")
        compose.onNodeWithText("Odeslat odvolání administrátorovi").performClick()
        compose.onNodeWithText("Napiš adminovi svůj vzkaz").performTextInput("Prosím o odblokování")
        compose.onNodeWithText("Odeslat").performClick()
        waitForText("Odvolání bylo odesláno administrátorovi.")
        // single() also fails unless exactly one appeal arrived.
        assertEquals("Prosím o odblokování", server.appeals.single().text)
    }
}
