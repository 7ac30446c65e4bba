/*
 * Main screen and its screen model. The model starts an update check once when it is created and
 * imports links from the clipboard or a QR scan. It keeps the last import error in Compose state.
 * The screen collects the store and connection flows, so every change redraws it. It shows the
 * selected profile, or the first one, or, when there is none, an empty state that offers import.
 */
package io.dorvavo.desktop.ui.home

import androidx.compose.foundation.layout.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.*
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.*
import io.dorvavo.desktop.model.*
import io.dorvavo.desktop.model.ConnectionState.*
import io.dorvavo.desktop.service.AppContainer
import io.dorvavo.desktop.ui.components.*
import io.dorvavo.desktop.ui.pro.*
import io.dorvavo.desktop.ui.theme.AppTheme
import kotlinx.coroutines.launch

/** Действия главного экрана; при старте один раз проверяет обновление. */
class HomeScreenModel(val container: AppContainer) : ScreenModel {
    private val platform = container.platform
    /**
     * Set to null after a successful import, so an earlier error disappears.
     */
    var importError by mutableStateOf<String?>(null)

    init {
        // Runs once per model instance, tied to screenModelScope.
        screenModelScope.launch { ProUpdate.check(platform) }
    }

    /**
     * An empty or non-text clipboard is passed on as an empty string.
     */
    fun paste() = take(platform.clipboardText().orEmpty(), ProfileSource.Link)

    /**
     * take is passed in, so a scanned code goes through the same import path as a pasted link.
     */
    fun scanQr() = screenModelScope.launch { scanQrAndTake(platform, ::take) }

    fun install(toaster: Toaster) = screenModelScope.launch { installProUpdate(platform, toaster) }

    private fun take(raw: String, source: ProfileSource) {
        // Holds the error message of the returned result, or null when it has none.
        screenModelScope.launch { importError = Pro.importLink(container, raw, source).exceptionOrNull()?.message }
    }
}

/** Главный экран: баннер обновления, профиль с кнопкой подключения и колонка деталей. */
@Composable
fun HomeScreen(model: HomeScreenModel) {
    val c = model.container
    val profiles by c.profiles.profiles.collectAsState()
    val settings by c.settings.settings.collectAsState()
    val state by c.connection.state.collectAsState()
    val traffic by c.connection.traffic.collectAsState()
    val exit by c.connection.exitAddress.collectAsState()
    val toaster = LocalToaster.current
    val text = AppTheme.colors.text

    Column(
        Modifier.padding(horizontal = AppTheme.spacing.page, vertical = AppTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.l),
    ) {
        PageHeader(Pro.NAME)
        // The banner appears only when ProUpdate.available returns a version; its button is
        // disabled while ProUpdate.installing is set.
        ProUpdate.available(c.platform.appVersion)?.let { version ->
            AppCard(Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Вышла версия $version", Modifier.weight(1f), color = text)
                    AppButton("Установить", onClick = { model.install(toaster) }, enabled = !ProUpdate.installing)
                }
            }
        }
        // Example: if the selected profile was deleted, its id matches nothing and the first
        // stored profile is shown instead.
        val profile = profiles.find { it.id == settings.selectedProfileId } ?: profiles.firstOrNull()
        if (profile == null) {
            AppCard(Modifier.fillMaxWidth(), padding = AppTheme.spacing.xl) {
                Text("Ссылка не добавлена", color = text, style = AppTheme.typography.sectionTitle)
                Text("Скопируйте ссылку dorvavo:// из письма или откройте её QR-код.", Modifier.padding(vertical = AppTheme.spacing.m), color = text)
                ButtonRow {
                    AppButton("Вставить ссылку", onClick = model::paste, icon = Icons.Rounded.ContentPaste)
                    AppButton("Сканировать QR", onClick = model::scanQr, style = ButtonStyle.Secondary, icon = Icons.Rounded.QrCodeScanner)
                }
                model.importError?.let { Text(it, color = AppTheme.colors.danger, style = AppTheme.typography.caption) }
            }
            // Ends the column early, so no status or details are drawn without a profile.
            return@Column
        }
        Row(horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.l)) {
            AppCard(Modifier.weight(1f), padding = AppTheme.spacing.xl) {
                Text(profile.name, color = text, style = AppTheme.typography.sectionTitle)
                Spacer(Modifier.height(AppTheme.spacing.m))
                // Each state has its own badge; Failed shows its message, which ConnectionService
                // fills from the core's last log line or its exit code.
                when (val s = state) {
                    Idle -> StatusBadge("Отключено", Tone.Accent)
                    is Connecting -> StatusBadge("Подключение…", Tone.Warning)
                    is Connected -> StatusBadge("Подключено", Tone.Success)
                    is Reconnecting -> StatusBadge("Переподключение…", Tone.Warning)
                    is Failed -> StatusBadge("Ошибка: ${s.message}", Tone.Danger)
                }
                Spacer(Modifier.height(AppTheme.spacing.m))
                // Connecting, Connected and Reconnecting count as active, so a connection that is
                // still starting can be cancelled; Idle and Failed offer connecting.
                if (state.isActive()) AppButton("Отключить", onClick = c.connection::disconnect, style = ButtonStyle.Secondary)
                else AppButton("Подключить", onClick = { HomeTab.connectSelected(c) })
            }
            AppCard(Modifier.width(300.dp)) {
                SectionLabel("Подробности")
                // %,d adds the locale's grouping separators, so 1234567 becomes 1,234,567 in an
                // English locale; a missing exit address shows a dash.
                for (line in listOf(profile.name, "Адрес выхода: ${exit ?: "—"}", "Отправлено: %,d Б".format(traffic.up), "Получено: %,d Б".format(traffic.down))) {
                    Text(line, Modifier.padding(top = AppTheme.spacing.s), color = text)
                }
                AppButton("Обновить", onClick = detailsRefreshAction(c.connection), style = ButtonStyle.Ghost, icon = Icons.Rounded.Refresh)
            }
        }
    }
}
