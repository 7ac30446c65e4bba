/*
 * Starts the desktop app: it builds one AppContainer, may start a connection before any window
 * exists, then opens one window whose theme follows the stored dark-theme setting. The container,
 * one Toaster and a ShellController tied to the tab navigator reach every screen through
 * composition locals, so screens take services from there rather than from parameters. A
 * navigation rail on the left switches tabs. The current tab fills the remaining width, and toasts
 * are drawn over it.
 */
package io.dorvavo.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.*
import cafe.adriel.voyager.navigator.tab.*
import io.dorvavo.desktop.service.*
import io.dorvavo.desktop.ui.components.*
import io.dorvavo.desktop.ui.home.HomeTab
import io.dorvavo.desktop.ui.logs.LogsTab
import io.dorvavo.desktop.ui.pro.*
import io.dorvavo.desktop.ui.settings.SettingsTab
import io.dorvavo.desktop.ui.shell.*
import io.dorvavo.desktop.ui.theme.AppTheme

fun main() {
    val container = AppContainer()
    // Reads the settings loaded from settings.json when the container was built, so auto-connect
    // runs once at launch and not when the switch is flipped later.
    if (container.settings.settings.value.autoConnect) HomeTab.connectSelected(container)
    val toaster = Toaster()
    application {
        // Closing the window first disconnects, which stops the core process and turns off a
        // system proxy this app enabled, and then ends the application.
        val close = { container.connection.disconnect(); exitApplication() }
        Window(close, rememberWindowState(width = 1100.dp, height = 760.dp), title = Pro.NAME) {
            // Collected as state, so switching the theme in settings recolours the window at once.
            val settings by container.settings.settings.collectAsState()
            AppTheme(settings.darkTheme) {
                TabNavigator(HomeTab) { navigator ->
                    CompositionLocalProvider(
                        LocalAppContainer provides container,
                        LocalToaster provides toaster,
                        LocalShell provides remember(navigator) { ShellController(navigator) },
                    ) {
                        Row(Modifier.fillMaxSize().background(AppTheme.colors.background)) {
                            NavigationRail {
                                val tabs = listOf(HomeTab, HelpTab, LogsTab, SettingsTab).map { it to it.options }
                                // Rail order comes from each tab's own options.index, not from the
                                // order of the list above.
                                for ((tab, options) in tabs.sortedBy { it.second.index }) {
                                    NavigationRailItem(
                                        selected = navigator.current == tab,
                                        onClick = { navigator.current = tab },
                                        icon = { Icon(options.icon!!, null, Modifier.size(24.dp), tint = Color.Unspecified) },
                                        label = { Text(options.title) },
                                    )
                                }
                            }
                            Box(Modifier.weight(1f)) {
                                CurrentTab()
                                // Placed after CurrentTab so the toast is drawn over the tab
                                // content, anchored at the bottom centre.
                                toaster.Host(Modifier.align(Alignment.BottomCenter))
                            }
                        }
                    }
                }
            }
        }
    }
}
