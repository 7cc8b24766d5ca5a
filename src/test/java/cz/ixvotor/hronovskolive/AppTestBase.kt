package cz.ixvotor.hronovskolive

import android.app.Activity
import android.provider.Settings.Secure
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import apistub.ApiServer
import apistub.Settings
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app as its users start it (MainActivity) against the API replacement in stubs/,
 * started in-process for each test. The app's device id is [DEVICE].
 */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTestBase {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(MainThreadTestDispatcher())

    lateinit var server: ApiServer
    private var scenario: ActivityScenario<MainActivity>? = null
    val app: HronovSkoLiveApp get() = ApplicationProvider.getApplicationContext()

    /** Settings of the test server; a test class may override them. */
    open fun settings() = Settings(
        adminPassword = ADMIN_PASSWORD, paymentAccount = "123456789/0800",
        paymentIban = "CZ6508000000192000145399", paymentAmount = 200,
    )

    @Before fun startServer() {
        server = ApiServer(settings())
        System.setProperty("hronovskolive.api", server.start())
        Secure.putString(app.contentResolver, Secure.ANDROID_ID, DEVICE)
    }

    @After fun stopServer() {
        scenario?.close()
        server.stop()
    }

    /** Starts MainActivity, as the launcher does. */
    fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    /** Ends the activity and starts it again. */
    fun restart() { scenario?.close(); launch() }

    /** Acts as another device [device] (or this one) on the server. */
    fun call(device: String, action: String, vararg pairs: Pair<String, Any?>, admin: Boolean = false): JSONObject =
        server.call(device, action, JSONObject().apply { pairs.forEach { (k, v) -> put(k, v) } },
            if (admin) ADMIN_PASSWORD else null)

    /** Registers [device] on the server under [nick]. */
    fun register(device: String, nick: String) = call(device, "register", "nickname" to nick)

    /** Registers this device and starts the app, which goes straight to the main tabs. */
    fun launchRegistered(nick: String = "Tester") {
        register(DEVICE, nick)
        launch()
        waitForText("Inzerce")
    }

    /** Logs in as admin through Více, as a user does; the admin panel opens. */
    fun loginAsAdmin() {
        compose.onNodeWithText("Více").performClick()
        waitForText("Přihlášení správce").performScrollTo().performClick()
        compose.onNodeWithText("Heslo").performTextInput(ADMIN_PASSWORD)
        compose.onNodeWithText("Přihlásit").performClick()
        waitForText("Administrace")
    }

    /** Waits until a node with [text] shows (the app talks to the server on other threads). */
    fun waitForText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(TIMEOUT) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text, substring).onFirst()
    }

    /** Waits until no node with [text] shows. */
    fun waitForNoText(text: String, substring: Boolean = false) =
        compose.waitUntil(TIMEOUT) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    /** Waits until the latest toast says [text]. */
    fun waitForToast(text: String) = waitFor { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    /** The activity on screen. */
    fun activity(): Activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()

    /** Waits until [condition] holds, e.g. a state on the server. */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(TIMEOUT) { condition() }

    companion object {
        const val DEVICE = "test-device"
        const val ADMIN_PASSWORD = "test-admin-heslo"
        const val TIMEOUT = 10_000L
    }
}
