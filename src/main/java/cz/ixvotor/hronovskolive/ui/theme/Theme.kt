package cz.ixvotor.hronovskolive.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Vlastní paleta (modrá/červená).
val BrandBlue = Color(0xFF1565C0)
val BrandBlueDark = Color(0xFF0D2B52)
val BrandRed = Color(0xFFE02826)

/**
 * The error colour reuses BrandRed, so errors and the secondary accent share one colour.
 */
private val LightColors = lightColorScheme (
    primary = BrandBlue,
    onPrimary = Color.White,
    primaryContainer = BrandBlueDark,
    onPrimaryContainer = Color.White,
    secondary = BrandRed,
    onSecondary = Color.White,
    background = Color(0xFFF5F6F8),
    surface = Color.White,
    error = BrandRed,
)

/**
 * Dark variant with lighter blue and red tones; onSecondary is left at the library default.
 */
private val DarkColors = darkColorScheme (
    primary = Color(0xFF64B5F6),
    onPrimary = Color.Black,
    primaryContainer = BrandBlueDark,
    onPrimaryContainer = Color.White,
    secondary = Color(0xFFFF6E6C),
    background = Color(0xFF121212),
    surface = Color(0xFF1E1E1E),
    error = Color(0xFFFF6E6C),
)

@Composable
fun HronovskoTheme(content: @Composable () -> Unit) {
    // Always applies LightColors with the default Material 3 type scale.
    MaterialTheme (colorScheme = LightColors, typography = Typography(), content = content)
}

// Sdílené barevné konvence: nick barva, status hledání, kategorie inzerátu.
val NickNormal = Color(0xFF1565C0)
val NickYellow = Color(0xFFB8860B)
val NickRed = Color(0xFFD32F2F)

/**
 * Barvy stavů hledání.
 * adCategoryInfo reuses these hex values inline, and any unknown category shows as PRODÁM.
 */
val StatusHledaSe = Color(0xFF616161)
val StatusNaStope = Color(0xFFF57C00)
val StatusNalezen = Color(0xFF2E7D32)
val StatusNenalezen = Color(0xFFC62828)

/**
 * Barva nicku podle kódu (yellow/red, jinak výchozí).
 * nickColorOf matches case-sensitively; any other code, including empty, gets NickNormal.
 */
fun nickColorOf(code: String): Color = when (code) {
    "yellow" -> NickYellow
    "red" -> NickRed
    else -> NickNormal
}

/**
 * Barva a popisek pro stav hledání.
 * statusInfo maps unknown statuses to HLEDÁ SE; labels differ from codes, e.g. NA_STOPE → "NA
 * STOPĚ".
 */
fun statusInfo(status: String): Pair<Color, String> = when (status) {
    "NENALEZEN" -> StatusNenalezen to "NENALEZEN"
    "NA_STOPE" -> StatusNaStope to "NA STOPĚ"
    "NALEZEN" -> StatusNalezen to "NALEZEN"
    else -> StatusHledaSe to "HLEDÁ SE"
}

/**
 * Barva a popisek pro kategorii inzerátu (KOUPÍM/DARUJI/PRODÁM).
 */
fun adCategoryInfo(cat: String): Pair<Color, String> = when (cat) {
    "KOUPIM" -> Color(0xFF1565C0) to "KOUPÍM"
    "DARUJI" -> Color(0xFFF57C00) to "DARUJI"
    else -> Color(0xFF2E7D32) to "PRODÁM"
}
