/*
 * Provides a desktop vertical scrollbar bound to a ScrollState through a composition local; its
 * default instance is used when no provider exists.
 */
package io.dorvavo.desktop.ui

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier

/** Полосы прокрутки рабочего стола. */
class Scrollbars {
    @Composable
    fun Vertical(state: ScrollState, modifier: Modifier) {
        VerticalScrollbar(rememberScrollbarAdapter(state), modifier.fillMaxHeight())
    }
}

val LocalScrollbars = staticCompositionLocalOf { Scrollbars() }
