/*
 * Registers the settings screen as a navigator tab with index 3u, and builds its content from the
 * app container supplied through composition.
 */
package io.dorvavo.desktop.ui.settings

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions

import io.dorvavo.desktop.service.LocalAppContainer
import io.dorvavo.desktop.ui.components.AppIcons

import org.jetbrains.compose.resources.painterResource

object SettingsTab : Tab {
    override val options: TabOptions
        @Composable get() = TabOptions(
            index = 3u,
            title = "Настройки",
            icon = painterResource(AppIcons.settings),
        )

    @Composable
    override fun Content() {
        val container = LocalAppContainer.current
        // The fixed "default" tag keys the cached screen model, so recomposition reuses the same
        // SettingsScreenModel instead of calling the factory again.
        val screenModel = rememberScreenModel(tag = "default") {
            SettingsScreenModel(container)
        }
        SettingsScreen(screenModel)
    }
}
