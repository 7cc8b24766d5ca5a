package cz.ixvotor.hronovskolive.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import cz.ixvotor.hronovskolive.data.Api
import cz.ixvotor.hronovskolive.data.ApiException
import cz.ixvotor.hronovskolive.data.Author
import cz.ixvotor.hronovskolive.data.Counts
import cz.ixvotor.hronovskolive.data.MeResponse
import cz.ixvotor.hronovskolive.data.Prefs
import cz.ixvotor.hronovskolive.data.VersionInfo
import kotlinx.coroutines.launch
import org.json.JSONObject

class AppState(val api: Api, val prefs: Prefs, private val currentVersionCode: Int) : ViewModel() {
    var phase by mutableStateOf(Phase.LOADING)
        private set
    var isAdmin by mutableStateOf(false)
        private set
    var myUserId by mutableStateOf(0)
        private set
    var nickname by mutableStateOf<String?>(null)
        private set
    var myAvatar by mutableStateOf<String?>(null)
        private set
    fun updateMyAvatar(url: String?) { myAvatar = url }
    var activeUsers by mutableStateOf(0)
        private set
    var counts by mutableStateOf(Counts.EMPTY)
        private set
    private val seenCounts = mutableStateMapOf<String, Int>()
    private val sections = listOf("inzerce", "diskuze", "hledase", "chat")
    val popups = mutableStateListOf<Popup>()
    var updateInfo by mutableStateOf<VersionInfo?>(null)
        private set
    /** The device is not registered yet: rules or profile are showing. */
    val needsAuth: Boolean get() = phase == Phase.RULES || phase == Phase.PROFILE
    var registerError by mutableStateOf<String?>(null)
    var startupError by mutableStateOf<String?>(null)
    var dmUnread by mutableStateOf(0)
        private set
    var dmThreadUser by mutableStateOf<Author?>(null)
        private set
    var showConversations by mutableStateOf(false)
        private set
    /**
     * The badge is zeroed locally; the next applyMe overwrites it with the server value.
     */
    fun openConversations() { showConversations = true; dmUnread = 0 }
    fun closeConversations() { showConversations = false }
    // Fullscreen prohlížeč fotky.
    var fullscreenImageUrl by mutableStateOf<String?>(null)
        private set
    fun openImage(url: String) { fullscreenImageUrl = url }
    fun closeImage() { fullscreenImageUrl = null }

    // Lokální (per zařízení) seznam ztišených uživatelů, perzistuje se v Prefs.
    val mutedUsers = mutableStateMapOf<Int, String>() // id -> jméno
    var showMuted by mutableStateOf(false)
        private set
    fun openMuted() { showMuted = true }
    fun closeMuted() { showMuted = false }
    fun isMuted(id: Int) = mutedUsers.containsKey(id)
    fun mute(id: Int, nick: String) { mutedUsers[id] = nick; persistMuted() }
    fun unmute(id: Int) { mutedUsers.remove(id); persistMuted() }
    private fun persistMuted() {
        val o = JSONObject()
        // JSON object keys must be strings, so id 42 is stored as "42".
        for ((k, v) in mutedUsers) o.put(k.toString(), v)
        prefs.mutedJson = o.toString()
    }
    private fun loadMuted() {
        try {
            val o = JSONObject(prefs.mutedJson)
            val keys = o.keys()
            // Keys are ids stored as text; a non-numeric key throws and stops the load, keeping
            // the entries read so far. Empty or invalid JSON leaves the map empty.
            while (keys.hasNext()) { val k = keys.next(); mutedUsers[k.toInt()] = o.optString(k) }
        } catch (_: Exception) {}
    }
    fun openDm(user: Author) {
        dmThreadUser = user
    }
    fun closeDmThread() {
        dmThreadUser = null
    }
    fun clearDmBadge() { dmUnread = 0 }

    private fun countFor(section: String): Int = when (section) {
        "inzerce" -> counts.inzerce
        "diskuze" -> counts.diskuze
        "hledase" -> counts.hledase
        "chat" -> counts.chat
        else -> 0
    }
    /**
     * A section never marked seen counts as 0, so any positive count is new. Count 5 with seen 3
     * gives true until markSeen stores 5.
     */
    fun hasNew(section: String): Boolean = countFor(section) > (seenCounts[section] ?: 0)
    fun markSeen(section: String) {
        val c = countFor(section)
        seenCounts[section] = c
        prefs.setSeen(section, c)
    }

    // Načte lokální stav z Prefs a podle registrace buď synchronizuje se serverem,
    // nebo spustí obnovu / onboarding.
    fun start() {
        nickname = prefs.nickname
        myUserId = prefs.userId
        isAdmin = false
        for (sec in sections) seenCounts[sec] = prefs.getSeen(sec)
        // On a repeated start() the muted map already in memory is kept rather than reread from
        // Prefs.
        if (mutedUsers.isEmpty()) loadMuted()
        if (prefs.isRegistered) {
            refresh() // zaregistrován → synchronizuj na pozadí
        } else {
            recoverOrOnboard()
        }
    }

    // Zkusí obnovit identitu ze serveru; když to nejde, pokračuje klasickým onboardingem.
    private fun recoverOrOnboard() {
        phase = Phase.LOADING
        viewModelScope.launch {
            try {
                val me = api.me()
                // Server zařízení zná → pravidla už byla přijata.
                prefs.rulesAccepted = true
                applyMe(me)
            } catch (e: Exception) {
                // Jakákoli chyba → klasický onboarding tam, kam jsme došli.
                phase = if (prefs.rulesAccepted) Phase.PROFILE else Phase.RULES
            }
        }
    }

    fun acceptRules() {
        prefs.rulesAccepted = true
        phase = Phase.PROFILE
    }

    fun register(nick: String, avatarBase64: String?) {
        registerError = null
        viewModelScope.launch {
            try {
                val me = api.register(nick, avatarBase64)
                prefs.nickname = me.nickname
                prefs.userId = me.id
                nickname = me.nickname
                myUserId = me.id
                // Phase stays unchanged until this refresh succeeds and applyMe sets it.
                refresh()
            } catch (e: ApiException) {
                registerError = when (e.code) {
                    "NICK_TAKEN" -> "Tato přezdívka je už obsazená, zvol jinou."
                    "NICK_TOO_SHORT" -> "Přezdívka musí mít aspoň 2 znaky."
                    else -> "Chyba: ${e.code}"
                }
            } catch (e: Exception) {
                registerError = "Nepodařilo se připojit k serveru. Zkontroluj internet."
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            try {
                applyMe(api.me())
            } catch (e: ApiException) {
                when (e.code) {
                    "NOT_REGISTERED" -> {
                        // The server no longer knows this device, so the stored nickname is
                        // cleared and the user goes back to creating a profile.
                        prefs.nickname = null
                        phase = Phase.PROFILE
                    }
                    "BLOCKED" -> phase = Phase.BLOCKED
                    else -> {
                        startupError = "Chyba serveru: ${e.code}"
                        phase = Phase.READY
                    }
                }
            } catch (e: Exception) {
                startupError = "Bez připojení k internetu."
                phase = Phase.READY
            }
        }
    }

    private fun applyMe(me: MeResponse) {
        nickname = me.user.nickname
        myUserId = me.user.id
        myAvatar = me.user.avatar
        activeUsers = me.activeUsers
        counts = me.counts
        dmUnread = me.dmUnread
        prefs.nickname = me.user.nickname
        prefs.userId = me.user.id
        startupError = null
        // Admin jen tehdy, když si zařízení pamatuje admin přihlášení a server ho potvrdí.
        if (prefs.adminRemembered && me.isAdmin) isAdmin = true

        // Při prvním spuštění označíme všechny sekce jako viděné.
        if (!prefs.seenInitialized) {
            // The first sync marks the current counts as seen so existing content does not show as
            // new. This must run after counts is assigned above.
            for (s in sections) markSeen(s)
            prefs.seenInitialized = true
        }

        // A blocked user gets no popups, update offer or push token registration.
        if (me.blocked) {
            phase = Phase.BLOCKED
            return
        }

        // Popups are replaced on every sync, not appended, so repeated refreshes do not duplicate
        // them.
        popups.clear()
        for (n in me.notifications) popups.add(Popup(n.id, false, n.type, n.title, n.body))
        for (b in me.broadcasts) popups.add(Popup(b.id, true, "broadcast", b.title, b.body, b.image))

        // Only a strictly newer build is offered: server 12 against current 11 shows it. An older
        // or equal build leaves any earlier updateInfo as it is.
        me.version?.let { if (it.versionCode > currentVersionCode) updateInfo = it }

        registerPushToken()
        phase = Phase.READY
    }

    // Pošle FCM token serveru.
    private fun registerPushToken() {
        try {
            // Token and upload errors are dropped; the phase is set to READY regardless.
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token ->
                    viewModelScope.launch {
                        try { api.registerToken(token) } catch (_: Exception) {}
                    }
                }
        } catch (_: Exception) {}
    }

    fun dismissPopup(popup: Popup) {
        // Removed locally before the ack; a failed ack is ignored and the popup is not re-added
        // here.
        popups.remove(popup)
        viewModelScope.launch {
            try {
                if (popup.isBroadcast) api.ackBroadcast(popup.id) else api.ackNotification(popup.id)
            } catch (_: Exception) {}
        }
    }

    fun onAdminLoggedIn() {
        isAdmin = true
    }

    fun onAdminLogout() {
        isAdmin = false
        // Only the stored password is cleared; adminRemembered is not touched.
        prefs.adminPassword = null
    }

    // Odešle odvolání serveru; výsledek (true/false) hlásí přes onDone.
    fun sendAppeal(text: String, onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                api.appeal(text)
                // onDone runs inside viewModelScope, on the main thread.
                onDone(true)
            } catch (_: Exception) {
                onDone(false)
            }
        }
    }

    fun dismissUpdate() {
        updateInfo = null
    }
}
