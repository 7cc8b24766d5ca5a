/*
 * Reformats server timestamps for display: blank input becomes empty, and unparseable input comes
 * back unchanged.
 */
package cz.ixvotor.hronovskolive.util

import java.text.SimpleDateFormat
import java.util.Locale

/** Formátování času událostí do lidského tvaru: 2026-05-15 19:35:18 → 15.5.2026 19:35. */
object DateUtils {
    private val server = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    private val pretty = SimpleDateFormat("d.M.yyyy H:mm", Locale("cs"))

    fun format(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        return try {
            // The parse reads a matching prefix, so trailing text after the seconds is ignored.
            val d = server.parse(raw) ?: return raw
            pretty.format(d)
        } catch (_: Exception) {
            raw
        }
    }
}
