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
