// Starts the stand-in for the app's PHP API server standalone, for manual runs (settings: see Settings.kt).
package apistub

fun main() {
    val server = ApiServer()
    val url = server.start()
    println("API stand-in: $url   (the app reads it from the system property hronovskolive.api)")
    if (server.settings.adminPassword == null) println("admin password (random, none set): ${server.adminPassword}")
}
