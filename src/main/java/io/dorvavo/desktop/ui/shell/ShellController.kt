/*
 * Wraps a Voyager TabNavigator so composables can switch tabs through LocalShell, which throws
 * when no controller was provided.
 */
package io.dorvavo.desktop.ui.shell

import androidx.compose.runtime.staticCompositionLocalOf
import cafe.adriel.voyager.navigator.tab.*

/** Переключает вкладки окна. */
class ShellController(private val navigator: TabNavigator) {
    fun open(tab: Tab) {
        navigator.current = tab
    }
}

val LocalShell = staticCompositionLocalOf<ShellController> { error("ShellController не передан") }
