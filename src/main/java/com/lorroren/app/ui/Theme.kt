package com.lorroren.app.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** One theme's colours; the secondary ones are derived from the five base colours. */
class LorrorenPalette(
    val background: Color,
    val card: Color,
    val tabBar: Color,
    val ink: Color,
    val muted: Color,
    val isDark: Boolean,
) {
    val inkSecondary: Color get() = muted
    val cardSecondary: Color get() = tabBar
    val hairline: Color get() = muted.copy(alpha = 0.25f)
}

/** Brand and accent colours, the same in light and dark. */
object LorrorenColors {
    val brand = Color(0xFF2F80ED)
    val brandDeep = Color(0xFF1B5FBF)
    val pink = Color(0xFFFF5C8A)
    val purple = Color(0xFF8E6CEF)
    val green = Color(0xFF2FBF71)
    val yellow = Color(0xFFFFC83D)
    val orange = Color(0xFFFF9F43)
    val danger = Color(0xFFE5484D)
}

val BrownogPurple = Color(0xFF6E4BD8)

/** The reminder time as shown in settings, for example "09:30". */
val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/** Parses an "HH:mm" time; null when it can't be read. */
fun String.toLocalTimeOrNull(): LocalTime? = runCatching { LocalTime.parse(this) }.getOrNull()

val LightPalette = LorrorenPalette(
    background = Color(0xFFF2F7FC),
    card = Color(0xFFFFFFFF),
    tabBar = Color(0xFFE9F2FA),
    ink = Color(0xFF0F2233),
    muted = Color(0xFF5B7186),
    isDark = false,
)

val DarkPalette = LorrorenPalette(
    background = Color(0xFF0D1722),
    card = Color(0xFF16232F),
    tabBar = Color(0xFF1D2C3A),
    ink = Color(0xFFEAF2F9),
    muted = Color(0xFF8DA2B5),
    isDark = true,
)

val LocalLorrorenPalette = staticCompositionLocalOf { LightPalette }

/**
 * The stop pairs for the avatar circles; [avatarBrush] picks one per person.
 */
val avatarGradients: List<List<Color>> = listOf(
    listOf(LorrorenColors.pink, LorrorenColors.purple),
    listOf(LorrorenColors.brand, LorrorenColors.green),
    listOf(LorrorenColors.yellow, LorrorenColors.orange),
    listOf(LorrorenColors.purple, LorrorenColors.brand),
)

/** The brand gradient: brand → brandDeep, left to right. */
val brandGradient: Brush = Brush.horizontalGradient(listOf(LorrorenColors.brand, LorrorenColors.brandDeep))

/**
 * The avatar gradient for a person. A string hash of the id picks one of the
 * stop sets, so a person's color stays the same across renders; the gradient is
 * drawn on the default diagonal.
 */
fun avatarBrush(id: String): Brush {
    var hash = 0
    for (c in id) hash = ((hash shl 5) - hash) + c.code
    val colors = avatarGradients[((hash % avatarGradients.size) + avatarGradients.size) % avatarGradients.size]
    return Brush.linearGradient(colors)
}

/**
 * Wire Lorroren's light/dark palettes into Material 3 and make them reachable via
 * [LocalLorrorenPalette]. Follows the system theme automatically.
 */
@Composable
fun LorrorenTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    val palette = if (dark) DarkPalette else LightPalette

    val scheme = if (dark) {
        darkColorScheme(
            primary = LorrorenColors.brand,
            background = palette.background,
            onBackground = palette.ink,
            surface = palette.card,
            onSurface = palette.ink,
            error = LorrorenColors.danger,
        )
    } else {
        lightColorScheme(
            primary = LorrorenColors.brand,
            background = palette.background,
            onBackground = palette.ink,
            surface = palette.card,
            onSurface = palette.ink,
            error = LorrorenColors.danger,
        )
    }

    CompositionLocalProvider(LocalLorrorenPalette provides palette) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
