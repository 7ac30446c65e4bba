/*
 * Tab that lists ConnectionService's log lines in a scrollable monospace column, oldest at the top
 * because log appends at the end. Every kept line, up to 500, is composed at once.
 */
package io.dorvavo.desktop.ui.logs

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import cafe.adriel.voyager.navigator.tab.*
import io.dorvavo.desktop.service.LocalAppContainer
import io.dorvavo.desktop.ui.components.*
import io.dorvavo.desktop.ui.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

/** Вкладка «Журнал»: строки ядра и службы, новые внизу. */
object LogsTab : Tab {
    override val options: TabOptions
        /**
         * index 2u sets this tab's place in the rail, because main sorts the tabs by index.
         */
        @Composable get() = TabOptions(index = 2u, title = "Журнал", icon = painterResource(AppIcons.logs))

    @Composable
    override fun Content() {
        // Collected as state, so new core lines appear while the tab is open.
        val logs by LocalAppContainer.current.connection.logs.collectAsState()
        Column(Modifier.verticalScroll(rememberScrollState()).padding(AppTheme.spacing.page)) {
            PageHeader("Журнал")
            for (line in logs) Text(line, color = AppTheme.colors.text, style = AppTheme.typography.caption, fontFamily = FontFamily.Monospace)
        }
    }
}
