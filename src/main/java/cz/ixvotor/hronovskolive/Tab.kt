package cz.ixvotor.hronovskolive

/** Bottom tabs: four main sections plus the "Více" menu. */
enum class Tab(val section: String?, val label: String) {
    INZERCE("inzerce", "Inzerce"),
    DISKUZE("diskuze", "Diskuze"),
    HLEDA_SE("hledase", "Hledá se"),
    CHAT("chat", "Chat"),
    /**
     * Null section: its nav badge uses state.dmUnread instead of hasNew.
     */
    VICE(null, "Více")
}
