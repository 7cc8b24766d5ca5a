/*
 * Tests the Více menu pages, admin sign-in and the app update flow, checking both what the UI
 * shows and what the server or the Robolectric shadows record. Most tests start from a registered
 * device through openVice, then drive the Compose tree and wait for texts or toasts. The settings
 * override gives tests whose names start with "update" a server that offers version code 99, which
 * is what brings up the update banner; the other tests get no version. Robolectric shadows capture
 * started activities, return a picked file and drive the biometric prompt.
 */
package cz.ixvotor.hronovskolive

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cz.ixvotor.hronovskolive.data.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** J12 Více menu, J13 admin login, J16 app update. */
class ViceTest : AppTestBase() {
    /**
     * The rule has to be public for JUnit; settings() reads the running method's name from it.
     */
    @get:Rule val name = TestName()

    /** Tests named update* run against a server that offers version 99. */
    override fun settings() = super.settings().copy(
        versionCode = if (name.methodName.startsWith("update")) 99 else null, versionName = "2.0",
    )

    private fun openVice() {
        launchRegistered()
        compose.onNodeWithText("Více").performClick()
        waitForText("Napsat administrátorovi")
    }

    /**
     * Reads isAdmin from a me call made as DEVICE with admin rights.
     */
    private fun isAdmin() = call(DEVICE, "me", admin = true).getBoolean("isAdmin")

    @Test fun writeToAdminReachesInbox() {
        openVice()
        compose.onNodeWithText("Napsat administrátorovi").performClick()
        waitForText("Tvoje zpráva").performTextInput("Dobrý den, díky za appku")
        compose.onNodeWithText("Odeslat").performClick()
        waitFor { server.inbox.isNotEmpty() }
        val msg = server.inbox.single()
        // Comparing pairs checks the text, and that the message is not marked as an appeal, in one
        // assertion.
        assertEquals("Dobrý den, díky za appku" to false, msg.text to msg.appeal)
        assertEquals(server.user(DEVICE)!!.id, msg.userId)
        waitForToast("Zpráva odeslána administrátorovi.")
    }

    @Test fun mutedUserIsListedAndUnmuted() {
        register("other", "Pepa")
        call("other", "ads_create", "text" to "Prodám kolo", "category" to "PRODAM")
        // Writes the muted map straight into Prefs as JSON of user id to nickname, so the list
        // screen has one entry without muting through the UI.
        Prefs(app).mutedJson = """{"${server.user("other")!!.id}":"Pepa"}"""
        openVice()
        compose.onNodeWithText("Ztišení uživatelé").performClick()
        waitForText("Pepa")
        compose.onNodeWithText("Zrušit skrytí").performClick()
        waitForText("Nemáš skryté žádné uživatele.")
        // After unmuting, the stored map must be an empty JSON object.
        assertEquals("{}", Prefs(app).mutedJson)
        compose.onNodeWithContentDescription("Zpět").performClick()
        // The unmuted user's ad must show again under Inzerce.
        compose.onNodeWithText("Inzerce").performClick()
        waitForText("Prodám kolo")
    }

    @Test fun menuPagesAndAppSettingsOpen() {
        openVice()
        // Each pair is a menu item and a fragment of the page it opens; Back must then return to
        // the menu before the next item.
        for ((item, text) in listOf("O aplikaci" to "místní nástěnka", "Pravidla" to "Vítej v aplikaci",
            "Ochrana soukromí" to "Android ID", "Ovládání" to "Podržením prstu")) {
            compose.onNodeWithText(item).performScrollTo().performClick()
            waitForText(text, substring = true)
            compose.onNodeWithContentDescription("Zpět").performClick()
            waitForText("Napsat administrátorovi")
        }
        // Clears earlier starts, so the next started activity is the one the settings item fires.
        shadowOf(app).clearNextStartedActivities()
        compose.onNodeWithText("Nastavení aplikace").performScrollTo().performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The intent must open the details page of this app's own package.
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS to "package:${app.packageName}", intent.action to intent.dataString)
    }

    @Test fun changedAvatarReachesServer() {
        val file = File(app.cacheDir, "foto.png")
        // An 8x8 PNG in cacheDir serves as the picked image; Uri.fromFile lets the app read it
        // back.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        openVice()
        compose.onNodeWithText("Změnit avatar").performClick()
        // The avatar item must start a GET_CONTENT picker for a result; receiveResult then returns
        // the file as if the user had picked it.
        val pick = shadowOf(activity()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(activity()).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Polls until the server records an avatar for this device.
        waitFor { server.user(DEVICE)!!.avatar != null }
        waitForToast("Avatar změněn.")
    }

    @Test fun adminLoginRejectsWrongPasswordThenOpensPanelAndLogsOut() {
        openVice()
        compose.onNodeWithText("Přihlášení správce").performScrollTo().performClick()
        waitForText("Heslo").performTextInput("spatne")
        compose.onNodeWithText("Přihlásit").performClick()
        waitForText("Nesprávné heslo.")
        // A wrong password must not open the reports panel, make the device admin or store
        // anything in Prefs.
        compose.onNodeWithText("Nahlášení", substring = true).assertDoesNotExist()
        assertFalse(isAdmin())
        assertNull(Prefs(app).adminPassword)

        compose.onNodeWithText("Heslo").performTextReplacement(ADMIN_PASSWORD)
        compose.onNodeWithText("Přihlásit").performClick()
        waitForText("Nahlášení", substring = true)
        assertTrue(isAdmin())
        // Logging out must also clear the remembered password.
        compose.onNodeWithContentDescription("Zpět").performClick()
        waitForText("Odhlásit správce").performScrollTo().performClick()
        waitForText("Přihlášení správce")
        assertNull(Prefs(app).adminPassword)
    }

    @Test fun rememberedLoginOffersFingerprintWithPasswordFallback() {
        // A remembered password together with a biometric manager that can authenticate is what
        // makes the login offer the fingerprint prompt.
        Prefs(app).adminPassword = ADMIN_PASSWORD
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        openVice()
        val login = {
            compose.onNodeWithText("Přihlášení správce").performScrollTo().performClick()
            waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        }
        login()
        // Cancelling the prompt falls back to the password field; Zrušit closes it, so the second
        // login starts the prompt again.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Použít heslo")
        waitForText("Heslo")
        compose.onNodeWithText("Zrušit").performClick()
        login()
        // A successful fingerprint opens the admin panel without the password being typed.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitForText("Nahlášení", substring = true)
    }

    @Test fun updateDownloadsApkAndStartsInstall() {
        launchRegistered()
        waitForText("Nová verze 2.0")
        shadowOf(app).clearNextStartedActivities()
        compose.onNodeWithText("Aktualizovat").performClick()
        // Install permission is not granted yet, so the first tap must send the user to the
        // unknown-sources settings.
        waitForText("povol prosím", substring = true)
        assertEquals(ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)

        // With permission granted, the second tap must download the APK and start an ACTION_VIEW
        // of the package-archive type.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(app).clearNextStartedActivities()
        compose.onNodeWithText("Aktualizovat").performClick()
        var install: Intent? = null
        waitFor { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install!!.action to install!!.type)
        // The downloaded file in cacheDir must start with "PK", the ZIP signature that every APK
        // carries.
        assertEquals("PK", File(app.cacheDir, install!!.data!!.lastPathSegment!!).readText().take(2))

        // Později dismisses the banner.
        compose.onNodeWithText("Později").performClick()
        waitForNoText("Nová verze 2.0")
    }

    @Test fun updateCheckReportsNewerVersion() {
        launchRegistered()
        // Dismisses the launch banner first, so the newer version seen afterwards comes from the
        // check in the menu.
        waitForText("Později").performClick()
        compose.onNodeWithText("Více").performClick()
        waitForText("Zkontrolovat aktualizaci").performScrollTo().performClick()
        waitForText("Je dostupná novější verze 2.0", substring = true)
    }
}
