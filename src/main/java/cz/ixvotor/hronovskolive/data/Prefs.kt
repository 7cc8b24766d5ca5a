/*
 * Wraps one private SharedPreferences file that holds registration, the admin login, per-section
 * seen counters, the default filter and tab, and muted users. Each property reads from the file on
 * every access and writes asynchronously through apply(). Nothing is cached except the lazily read
 * device id.
 */
package cz.ixvotor.hronovskolive.data

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

class Prefs(context: Context) {
    /**
     * Uses the application context so that holding this object does not keep the caller's context
     * alive.
     */
    private val app = context.applicationContext
    private val sp = app.getSharedPreferences("hronovsko_live", Context.MODE_PRIVATE)

    // Pseudonymní identifikátor zařízení; "unknown", když ho systém nevrátí.
    val androidId: String by lazy {
        Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
    }

    var rulesAccepted: Boolean
        get() = sp.getBoolean("rules_accepted", false)
        set(v) = sp.edit().putBoolean("rules_accepted", v).apply()

    var nickname: String?
        get() = sp.getString("nickname", null)
        set(v) = sp.edit().putString("nickname", v).apply()

    /**
     * Reads as 0 while no user id has been stored.
     */
    var userId: Int
        get() = sp.getInt("user_id", 0)
        set(v) = sp.edit().putInt("user_id", v).apply()

    var adminPassword: String?
        get() = sp.getString("admin_password", null)
        set(v) = sp.edit().putString("admin_password", v).apply()

    /**
     * Registration depends only on a non-blank nickname, not on userId.
     */
    val isRegistered: Boolean get() = !nickname.isNullOrBlank()

    // Poslední viděná hodnota pro každou sekci (klíč "seen_<sekce>").
    var seenInitialized: Boolean
        get() = sp.getBoolean("seen_init", false)
        set(v) = sp.edit().putBoolean("seen_init", v).apply()

    /**
     * Any section that was never set reads as 0.
     */
    fun getSeen(section: String): Int = sp.getInt("seen_$section", 0)

    fun setSeen(section: String, value: Int) =
        sp.edit().putInt("seen_$section", value).apply()

    // Výchozí filtr inzerátů; jinak "ALL".
    var defaultAdFilter: String
        get() = sp.getString("default_ad_filter", "ALL") ?: "ALL"
        set(v) = sp.edit().putString("default_ad_filter", v).apply()

    // Výchozí (startovací) záložka; jinak INZERCE.
    var defaultTab: String
        get() = sp.getString("default_tab", "INZERCE") ?: "INZERCE"
        set(v) = sp.edit().putString("default_tab", v).apply()

    // JSON se ztišenými uživateli; výchozí je prázdný objekt.
    var mutedJson: String
        get() = sp.getString("muted_users", "{}") ?: "{}"
        set(v) = sp.edit().putString("muted_users", v).apply()

    /**
     * True whenever a non-blank admin password is stored.
     */
    val adminRemembered: Boolean get() = !adminPassword.isNullOrBlank()

    /**
     * Removes every key, including rules acceptance and the seen counters, but androidId keeps any
     * value it has already read.
     */
    fun clear() = sp.edit().clear().apply()
}
