/*
 * Shared building blocks for the screens, all styled from AppTheme: buttons mapped onto Material 3
 * variants, a rounded surface card, labels and a coloured status badge. Toaster keeps one toast in
 * Compose state. show replaces the current toast. Host, placed once in the window, draws it as a
 * badge and clears it after three seconds.
 */
package io.dorvavo.desktop.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.*
import io.dorvavo.desktop.ui.theme.AppTheme
import kotlinx.coroutines.delay

/** Вид кнопки. */
enum class ButtonStyle { Primary, Secondary, Ghost }

/** Тон статуса или всплывающего сообщения; на его цвете читается белый текст в обеих темах. */
enum class Tone(val color: Color) { Success(Color(0xFF2E7D32)), Accent(Color(0xFF1565C0)), Warning(Color(0xFFA15C00)), Danger(Color(0xFFC62828)) }

@Composable
fun AppButton(
    text: String,
    onClick: () -> Unit,
    style: ButtonStyle = ButtonStyle.Primary,
    icon: ImageVector? = null,
    enabled: Boolean = true,
) {
    // One content lambda serves all three styles; the optional icon sits before the text at 18 dp.
    val content: @Composable RowScope.() -> Unit = {
        if (icon != null) Icon(icon, null, Modifier.padding(end = AppTheme.spacing.s).size(18.dp))
        Text(text)
    }
    when (style) {
        ButtonStyle.Primary -> Button(onClick, enabled = enabled, content = content)
        ButtonStyle.Secondary -> OutlinedButton(onClick, enabled = enabled, content = content)
        ButtonStyle.Ghost -> TextButton(onClick, enabled = enabled, content = content)
    }
}

@Composable
fun AppCard(modifier: Modifier = Modifier, padding: Dp = AppTheme.spacing.l, content: @Composable ColumnScope.() -> Unit) {
    // The background is applied before the padding, so the padding lies inside the coloured
    // rounded area.
    Column(modifier.background(AppTheme.colors.surface, RoundedCornerShape(12.dp)).padding(padding), content = content)
}

@Composable
fun ButtonRow(content: @Composable RowScope.() -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.s), verticalAlignment = Alignment.CenterVertically, content = content)
}

@Composable
fun PageHeader(title: String) {
    Text(title, color = AppTheme.colors.text, style = AppTheme.typography.title)
}

@Composable
fun SectionLabel(text: String) {
    Text(text.uppercase(), color = AppTheme.colors.textSecondary, style = AppTheme.typography.caption, fontWeight = FontWeight.Bold)
}

@Composable
fun StatusBadge(text: String, tone: Tone, modifier: Modifier = Modifier) {
    // Same order as in AppCard: the tone colour also fills the padding around the white text.
    Text(
        text,
        modifier.background(tone.color, RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.White,
        style = AppTheme.typography.body,
    )
}

/**
 * A plain class, not a data class, so two toasts with equal text and tone are still different
 * keys.
 */
class Toast(val text: String, val tone: Tone)

/** Показывает всплывающие сообщения поверх содержимого. */
class Toaster {
    /**
     * Compose state, so Host recomposes whenever show or the timer changes it.
     */
    private var current by mutableStateOf<Toast?>(null)

    fun show(text: String, tone: Tone = Tone.Accent) {
        current = Toast(text, tone)
    }

    /** Сообщение уходит через три секунды. */
    @Composable
    fun Host(modifier: Modifier) {
        // Nothing is composed while no toast is current.
        val toast = current ?: return
        // Keyed on the toast instance, so a new show restarts the three-second timer and cancels
        // the old effect before it can clear the newer toast.
        LaunchedEffect(toast) {
            delay(3_000)
            current = null
        }
        StatusBadge(toast.text, toast.tone, modifier.padding(AppTheme.spacing.xl))
    }
}

/**
 * Throws when read without a provider.
 */
val LocalToaster = staticCompositionLocalOf<Toaster> { error("Toaster не передан") }
