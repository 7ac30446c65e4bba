/*
 * Supplies the light or dark palette through a composition local and feeds matching colors into
 * MaterialTheme. Spacing and type sizes are fixed values shared by both modes.
 */
package io.dorvavo.desktop.ui.theme

import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.*
import io.dorvavo.desktop.ui.components.Tone

/** Цвета темы. */
class AppColors(val background: Color, val surface: Color, val text: Color, val textSecondary: Color) {
    /**
     * Taken from Tone, so it is the same in both palettes.
     */
    val danger = Tone.Danger.color
}

private val LightColors = AppColors(Color(0xFFF1F3F7), Color.White, Color(0xFF16181D), Color(0xFF586070))
private val DarkColors = AppColors(Color(0xFF14161B), Color(0xFF252830), Color(0xFFECEEF3), Color(0xFFA6ACBA))
/**
 * Code that reads AppTheme.colors outside an AppTheme call gets the light palette.
 */
private val LocalColors = staticCompositionLocalOf { LightColors }

/** Тема приложения. */
object AppTheme {
    val colors: AppColors
        @Composable get() = LocalColors.current

    val spacing = Spacing()
    val typography = Typography()
}

class Spacing(val s: Dp = 8.dp, val m: Dp = 12.dp, val l: Dp = 16.dp, val xl: Dp = 24.dp, val page: Dp = 32.dp)

class Typography {
    val title = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold)
    val sectionTitle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
    val body = TextStyle(fontSize = 14.sp)
    val caption = TextStyle(fontSize = 12.sp)
}

@Composable
fun AppTheme(dark: Boolean, content: @Composable () -> Unit) {
    val colors = if (dark) DarkColors else LightColors
    // The accent tone becomes primary. The dark scheme also sets onPrimary to white, while the
    // light scheme keeps its default.
    val scheme = if (dark) darkColorScheme(Tone.Accent.color, Color.White) else lightColorScheme(Tone.Accent.color)
    CompositionLocalProvider(LocalColors provides colors) {
        // Background and surface are overridden so Material components match AppColors.
        MaterialTheme(scheme.copy(background = colors.background, surface = colors.surface), content = content)
    }
}
