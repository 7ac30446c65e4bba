/*
 * Settings page with a list of categories on the left and the selected category's controls on the
 * right. Every control writes through the model's update into SettingsStore. The store saves
 * settings.json on each change and sends the new value back through the collected flow, which
 * redraws the controls.
 */
package io.dorvavo.desktop.ui.settings

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.ScreenModel
import io.dorvavo.desktop.model.AppSettings
import io.dorvavo.desktop.service.AppContainer
import io.dorvavo.desktop.ui.components.*
import io.dorvavo.desktop.ui.pro.Pro
import io.dorvavo.desktop.ui.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

/** Выбранная категория настроек и запись настроек. */
class SettingsScreenModel(val container: AppContainer) : ScreenModel {
    /**
     * Compose state, so choosing a category redraws the right panel; it starts at Connection.
     */
    var category by mutableStateOf(SettingsCategory.Connection)

    internal val openUrl = AboutSettingsOpenUrl(container.platform)

    /**
     * Delegates to the store, which writes settings.json immediately.
     */
    fun update(change: (AppSettings) -> AppSettings) = container.settings.update(change)
}

/** Настройки: категории слева, панель выбранной справа. */
@Composable
fun SettingsScreen(model: SettingsScreenModel) {
    val s by model.container.settings.settings.collectAsState()
    Row {
        Column(Modifier.width(320.dp).padding(AppTheme.spacing.l), verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.s)) {
            PageHeader("Настройки")
            for (category in SettingsCategory.entries) {
                // Takes the category's title and subtitle for the desktop variant.
                val (title, subtitle) = category.label(android = false)
                NavigationDrawerItem(
                    label = {
                        Column {
                            Text(title)
                            Text(subtitle, style = AppTheme.typography.caption)
                        }
                    },
                    selected = category == model.category,
                    onClick = { model.category = category },
                    icon = { Icon(painterResource(category.icon), null, Modifier.size(24.dp), tint = Color.Unspecified) },
                )
            }
        }
        AppCard(Modifier.weight(1f).padding(AppTheme.spacing.xl), padding = AppTheme.spacing.xl) {
            when (model.category) {
                SettingsCategory.Connection -> {
                    // The typed text is kept apart from the stored port, so empty or non-numeric
                    // input can stay on screen. This state is dropped when another category is
                    // chosen and is read again from settings on return.
                    var port by remember { mutableStateOf(s.socksPort.toString()) }
                    OutlinedTextField(port, { text ->
                        port = text
                        // Only text that parses as an Int is saved; for example, typing 10a keeps
                        // the previous port.
                        text.toIntOrNull()?.let { p -> model.update { it.copy(socksPort = p) } }
                    }, label = { Text("Локальный порт SOCKS5") }, singleLine = true)
                    model.SwitchRow("Подключаться при запуске", s.autoConnect) { copy(autoConnect = it) }
                }
                SettingsCategory.SystemProxy -> model.SwitchRow("Системный прокси на время подключения", s.systemProxy) { copy(systemProxy = it) }
                SettingsCategory.Core -> {
                    // Saves on every keystroke, and each save rewrites settings.json.
                    OutlinedTextField(s.coreFile, { v -> model.update { it.copy(coreFile = v) } }, label = { Text("Файл ядра") }, singleLine = true)
                    model.SwitchRow("Подробный журнал", s.verboseLog) { copy(verboseLog = it) }
                }
                SettingsCategory.Interface -> model.SwitchRow("Тёмная тема", s.darkTheme) { copy(darkTheme = it) }
                SettingsCategory.About -> {
                    val platform = model.container.platform
                    // Runs the core's version command again only when the core file changes, not
                    // on every recomposition.
                    val core = remember(s.coreFile) { platform.coreVersion }
                    Text(Pro.NAME, color = AppTheme.colors.text, style = AppTheme.typography.sectionTitle)
                    Note(Pro.TAGLINE)
                    Note("Версия приложения: ${platform.appVersion}")
                    Note("Ядро: $core")
                    ButtonRow {
                        AppButton("Личный кабинет", onClick = { model.openUrl(Pro.CABINET_URL) })
                        AppButton("Поддержка", onClick = { model.openUrl(Pro.SUPPORT_URL) }, style = ButtonStyle.Secondary)
                        AppButton("О PRO", onClick = { model.openUrl(Pro.INFO_URL) }, style = ButtonStyle.Ghost)
                    }
                }
            }
        }
    }
}

/**
 * An extension on the model, so each row can save through update.
 */
@Composable
private fun SettingsScreenModel.SwitchRow(text: String, checked: Boolean, change: AppSettings.(Boolean) -> AppSettings) {
    Row(Modifier.fillMaxWidth().padding(top = AppTheme.spacing.m), verticalAlignment = Alignment.CenterVertically) {
        Text(text, Modifier.weight(1f), color = AppTheme.colors.text)
        // change runs with the current settings as receiver; for example, { copy(darkTheme = it) }
        // with v true stores darkTheme true.
        Switch(checked, { v -> update { it.change(v) } })
    }
}

@Composable
private fun Note(text: String) {
    Text(text, Modifier.padding(top = AppTheme.spacing.s), color = AppTheme.colors.textSecondary)
}
