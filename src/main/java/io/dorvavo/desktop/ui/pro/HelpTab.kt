package io.dorvavo.desktop.ui.pro

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import io.dorvavo.desktop.ui.components.AppIcons
import org.jetbrains.compose.resources.painterResource

/**
 * Вкладка «Помощь».
 */
object HelpTab : Tab {
    override val options: TabOptions
        /**
         * The getter is composable because painterResource needs composition; index 1u makes this
         * the second tab.
         */
        @Composable get() = TabOptions(
            index = 1u,
            title = "Помощь",
            icon = painterResource(AppIcons.info),
        )

    @Composable
    override fun Content() {
        HelpScreen()
    }
}
