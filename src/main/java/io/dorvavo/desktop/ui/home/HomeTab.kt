/*
 * Shows the first tab of the home navigation: its content builds a HomeScreenModel from the app
 * container found in composition and renders HomeScreen, and a helper starts a connection with the
 * profile chosen in settings.
 */
package io.dorvavo.desktop.ui.home

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import io.dorvavo.desktop.service.AppContainer
import io.dorvavo.desktop.service.LocalAppContainer
import io.dorvavo.desktop.ui.components.AppIcons
import org.jetbrains.compose.resources.painterResource

/** Вкладка «Главная». */
object HomeTab : Tab {
    override val options: TabOptions
        @Composable
        get() = TabOptions(index = 0u, title = "Главная", icon = painterResource(AppIcons.home))

    /** Соединиться с текущим выбранным (или первым) профилем. */
    fun connectSelected(container: AppContainer) {
        val profiles = container.profiles.profiles.value
        // If no profile has the selected id, the first profile is used; with an empty list the
        // method returns without connecting.
        val selected = profiles.find { it.id == container.settings.settings.value.selectedProfileId }
            ?: profiles.firstOrNull()
            ?: return
        container.connection.connect(selected)
    }

    @Composable
    override fun Content() {
        val container = LocalAppContainer.current
        val model = rememberScreenModel { HomeScreenModel(container) }
        HomeScreen(model)
    }
}
