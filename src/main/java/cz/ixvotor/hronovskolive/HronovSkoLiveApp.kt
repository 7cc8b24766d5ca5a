package cz.ixvotor.hronovskolive

import android.app.Application
import android.content.Context
import cz.ixvotor.hronovskolive.data.Api
import cz.ixvotor.hronovskolive.data.Prefs
import cz.ixvotor.hronovskolive.util.Updater

class HronovSkoLiveApp : Application() {
    val container by lazy { AppContainer(this) }
}

/** Sdílené závislosti aplikace: Prefs, Api a verze buildu pro AppState. */
class AppContainer(private val context: Context) {
    lateinit var prefs: Prefs
        private set
    lateinit var api: Api
        private set
    var versionCode = 0
        private set

    /** Vytvoří závislosti; další volání (nová aktivita) je ponechá. */
    fun bootstrap() {
        if (::api.isInitialized) return
        prefs = Prefs(context)
        api = Api(prefs)
        versionCode = Updater.currentVersionCode(context)
    }

    /** Hook for the start screens; nothing in the app needs more when the device has to register. */
    fun onAuthStateChanged(needsAuth: Boolean) = Unit
}
