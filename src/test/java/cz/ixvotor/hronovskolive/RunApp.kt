package cz.ixvotor.hronovskolive

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import apistub.Settings
import org.junit.Test

/**
 * Not a test: the README's start command. Starts the API replacement (settings from the
 * environment, see stubs/server/apistub/Settings.kt), then MainActivity in Robolectric, and prints
 * the texts of the first screen.
 */
class RunApp : AppTestBase() {
    override fun settings() = Settings.fromEnvironment()

    @Test fun run() {
        println("API replacement: ${server.baseUrl}")
        launch()
        compose.waitUntil(TIMEOUT) {
            compose.onAllNodesWithText("Pravidla používání").fetchSemanticsNodes().isNotEmpty() ||
                compose.onAllNodesWithText("Inzerce").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
                .forEach { println(it) }
        }
    }
}
