/*
 * Renders the help screen. It collects the container's profile, connection, traffic, exit, captcha
 * and log flows and passes them, with a clock that updates once per second, to diagnose. The
 * result supplies the title, the advice, a level badge and at most one action button. The handlers
 * call back into the container: reconnect picks a profile and restarts the connection, and paste
 * launches a coroutine that hands clipboard text to Pro.importLink and reports errors through
 * pasteError. Other cards copy a support report and add or replace the link, and HelpTab only
 * plugs HelpScreen into tab navigation.
 */
package io.dorvavo.desktop.ui.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.ContentPaste
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import io.dorvavo.desktop.model.ConnectionState
import io.dorvavo.desktop.model.Profile
import io.dorvavo.desktop.model.isActive
import io.dorvavo.desktop.service.AppContainer
import io.dorvavo.desktop.service.LocalAppContainer
import io.dorvavo.desktop.service.PlatformServices
import io.dorvavo.desktop.ui.LocalScrollbars
import io.dorvavo.desktop.ui.components.AppButton
import io.dorvavo.desktop.ui.components.AppCard
import io.dorvavo.desktop.ui.components.AppIcons
import io.dorvavo.desktop.ui.components.ButtonRow
import io.dorvavo.desktop.ui.components.ButtonStyle
import io.dorvavo.desktop.ui.components.LocalToaster
import io.dorvavo.desktop.ui.components.PageHeader
import io.dorvavo.desktop.ui.components.SectionLabel
import io.dorvavo.desktop.ui.components.StatusBadge
import io.dorvavo.desktop.ui.components.Toaster
import io.dorvavo.desktop.ui.components.Tone
import io.dorvavo.desktop.ui.home.HomeTab
import io.dorvavo.desktop.ui.logs.LogsTab
import io.dorvavo.desktop.ui.shell.LocalShell
import io.dorvavo.desktop.ui.shell.ShellController
import io.dorvavo.desktop.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource

/**
 * Вкладка «Помощь».
 */
object HelpTab : Tab {
    /**
     * The getter is composable because painterResource can only be called during composition.
     */
    override val options: TabOptions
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

/**
 * Экран «Почему не работает». По состоянию подключения ставит диагноз, показывает заголовок,
 * совет и подходящую кнопку действия, даёт заменить ссылку подключения и скопировать отчёт
 * для поддержки.
 */
@Composable
fun HelpScreen() {
    // The container, shell and toaster come from composition locals provided higher up, and the
    // click handlers below capture them.
    val c = LocalAppContainer.current
    val shell = LocalShell.current
    val toaster = LocalToaster.current
    // This scope is tied to this composition, so paste coroutines launched in it are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val platform = c.platform

    // Each flow is collected as state, so any new value recomposes the screen and runs diagnose
    // again with fresh inputs.
    val profiles by c.profiles.profiles.collectAsState()
    val state by c.connection.state.collectAsState()
    val traffic by c.connection.traffic.collectAsState()
    val exit by c.connection.exitAddress.collectAsState()
    val captcha by c.connection.captcha.collectAsState()
    val logs by c.connection.logs.collectAsState()

    // «Сейчас» живёт в состоянии и раз в секунду обновляется, тогда диагноз, зависящий от
    // времени, пересчитывается сам.
    var now by remember { mutableLongStateOf(platform.now()) }
    // Holds the last import error message, or null. Both paste buttons share it, and it is shown
    // under the action row of the first card until the next paste attempt clears or replaces it.
    var pasteError by remember { mutableStateOf<String?>(null) }
    // Because the effect is keyed on Unit, the loop starts once when the screen enters composition
    // and is cancelled when it leaves.
    LaunchedEffect(Unit) {
        while (true) {
            now = platform.now()
            // With a 1000 ms tick, a diagnosis that depends on elapsed time lags the real clock by
            // about a second at most.
            delay(1_000)
        }
    }

    // The diagnosis is not remembered; it is recomputed on every recomposition, which the ticker
    // forces at least once a second.
    val diagnosis = diagnose(profiles, state, traffic, exit, captcha, logs, now)
    // Each of the four levels maps to exactly one tone for the badge. Because the when is an
    // exhaustive expression, a new Level will not compile until it is mapped here and in the badge
    // text.
    val tone = when (diagnosis.level) {
        Diagnosis.Level.Ok -> Tone.Success
        Diagnosis.Level.Info -> Tone.Accent
        Diagnosis.Level.Warning -> Tone.Warning
        Diagnosis.Level.Error -> Tone.Danger
    }

    val scroll = rememberScrollState()
    // The box centres the column at the top and lays the scrollbar over its right edge.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Calling widthIn after fillMaxSize caps the column at 760 dp on wide windows. The scroll
        // state is shared with the scrollbar below.
        Column(
            Modifier
                .fillMaxSize()
                .widthIn(max = 760.dp)
                .verticalScroll(scroll)
                .padding(horizontal = AppTheme.spacing.page, vertical = AppTheme.spacing.xl),
            verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.l),
        ) {
            PageHeader("Почему не работает")

            // --- Текущий разбор плюс то, что можно нажать прямо сейчас ---
            AppCard(Modifier.fillMaxWidth(), padding = AppTheme.spacing.xl) {
                StatusBadge(
                    when (diagnosis.level) {
                        Diagnosis.Level.Ok -> "Работает"
                        Diagnosis.Level.Info -> "Подсказка"
                        Diagnosis.Level.Warning -> "Нужно действие"
                        Diagnosis.Level.Error -> "Ошибка"
                    },
                    tone,
                )
                Spacer(Modifier.height(AppTheme.spacing.m))
                Text(diagnosis.title, color = AppTheme.colors.text, style = AppTheme.typography.sectionTitle)
                Spacer(Modifier.height(AppTheme.spacing.s))
                Text(diagnosis.advice, color = AppTheme.colors.textSecondary, style = AppTheme.typography.body)
                Spacer(Modifier.height(AppTheme.spacing.l))

                ButtonRow {
                    // At most one primary button comes from the diagnosis, and None adds nothing.
                    // Connect and Reconnect both call reconnect, which disconnects first only if
                    // the connection is active.
                    when (diagnosis.action) {
                        // This button uses the same path as the link card below: on success
                        // pasteError is cleared and the shell switches to HomeTab.
                        Diagnosis.Action.PasteLink -> AppButton(
                            "Вставить ссылку",
                            onClick = { scope.paste(c, platform, toaster, shell) { pasteError = it } },
                            icon = Icons.Rounded.ContentPaste,
                        )
                        Diagnosis.Action.Connect -> AppButton("Подключить", onClick = {
                            c.reconnect(toaster, profiles, state)
                        })
                        Diagnosis.Action.Reconnect -> AppButton(
                            "Переподключить",
                            onClick = { c.reconnect(toaster, profiles, state) },
                            icon = Icons.Rounded.Refresh,
                        )
                        Diagnosis.Action.Captcha -> AppButton("Пройти проверку", onClick = { c.connection.openCaptcha() })
                        Diagnosis.Action.Support -> AppButton("Написать в поддержку", onClick = {
                            platform.openUrl("https://t.me/example_help_bot?start=pro")
                        })
                        Diagnosis.Action.None -> {}
                    }
                    // Запасная кнопка переподключения, если разбор сам её не предложил.
                    if (diagnosis.action != Diagnosis.Action.Reconnect && profiles.isNotEmpty() && state !is ConnectionState.Idle) {
                        AppButton(
                            "Переподключить",
                            onClick = { c.reconnect(toaster, profiles, state) },
                            style = ButtonStyle.Secondary,
                            icon = Icons.Rounded.Refresh,
                        )
                    }
                }
                // Shows the message from the last failed paste, for example the empty-clipboard
                // message when the clipboard held no text.
                pasteError?.let {
                    Spacer(Modifier.height(AppTheme.spacing.s))
                    Text(it, color = AppTheme.colors.danger, style = AppTheme.typography.caption)
                }
            }

            // --- Отчёт в поддержку ---
            AppCard(Modifier.fillMaxWidth()) {
                SectionLabel("Поддержка")
                Spacer(Modifier.height(AppTheme.spacing.s))
                Text(
                    "Отправьте отчёт в поддержку. Ссылки и ключей в нём нет.",
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.typography.body,
                )
                Spacer(Modifier.height(AppTheme.spacing.m))
                ButtonRow {
                    // The report is built at click time from this composition's values, including
                    // the diagnosis already computed, and is then written to the clipboard.
                    AppButton("Скопировать отчёт", onClick = {
                        platform.setClipboardText(
                            supportReport(
                                platform.appVersion,
                                platform.coreVersion,
                                diagnosis,
                                state,
                                traffic,
                                exit,
                                logs,
                            )
                        )
                        toaster.show("Отчёт скопирован")
                    }, icon = Icons.Rounded.ContentCopy)
                    AppButton(
                        "Написать в поддержку",
                        onClick = { platform.openUrl("https://t.me/example_help_bot?start=pro") },
                        style = ButtonStyle.Secondary,
                    )
                    AppButton(
                        "Подробный журнал",
                        onClick = { shell.open(LogsTab) },
                        style = ButtonStyle.Ghost,
                    )
                }
            }

            // --- Ссылка подключения: добавить или заменить ---
            AppCard(Modifier.fillMaxWidth()) {
                SectionLabel("Ссылка подключения")
                Spacer(Modifier.height(AppTheme.spacing.s))
                // Having any profile counts as having a link. Only the wording changes; both
                // labels run the same paste, and that paste replaces all profiles.
                val hasLink = profiles.isNotEmpty()
                Text(
                    if (hasLink) "Пришла новая ссылка - скопируйте и замените." else "Ссылка не добавлена.",
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.typography.body,
                )
                Spacer(Modifier.height(AppTheme.spacing.m))
                ButtonRow {
                    AppButton(
                        if (hasLink) "Заменить ссылку" else "Вставить ссылку",
                        onClick = { scope.paste(c, platform, toaster, shell) { pasteError = it } },
                        style = ButtonStyle.Secondary,
                        icon = Icons.Rounded.ContentPaste,
                    )
                    AppButton("Где взять ссылку", onClick = { platform.openUrl(Pro.INFO_URL) }, style = ButtonStyle.Ghost)
                }
            }
        }
        // The scrollbar is a sibling of the column, so it stays in place while the content
        // scrolls.
        LocalScrollbars.current.Vertical(scroll, Modifier.align(Alignment.CenterEnd))
    }
}

/**
 * Connects the selected profile, or the first profile if none matches, such as after a stale id.
 * With no profiles it returns silently, with no connect call and no toast.
 */
private fun AppContainer.reconnect(toaster: Toaster, profiles: List<Profile>, state: ConnectionState) {
    val profile = profiles.firstOrNull { it.id == settings.settings.value.selectedProfileId }
        ?: profiles.firstOrNull() ?: return
    // Disconnecting before connecting lets the same call serve as a fresh connect from idle and as
    // a restart of a running connection.
    if (state.isActive()) connection.disconnect()
    connection.connect(profile)
    // The toast appears right after connect is called, whatever state the connection goes on to
    // reach.
    toaster.show("Переподключаемся")
}

/**
 * Runs the import in the given scope so the click handler returns at once. setPasteError receives
 * null on success or the failure message otherwise.
 */
private fun CoroutineScope.paste(
    c: AppContainer,
    platform: PlatformServices,
    toaster: Toaster,
    shell: ShellController,
    setPasteError: (String?) -> Unit,
) = launch {
    // A missing clipboard text becomes an empty string, which importLink rejects with its
    // empty-clipboard message.
    val clip = platform.clipboardText().orEmpty()
    // Every failed Result from importLink carries an IllegalArgumentException with a message
    // written for the user, so it.message is shown as it is.
    Pro.importLink(c, clip).fold(
        onSuccess = {
            setPasteError(null)
            toaster.show("Ссылка добавлена")
            shell.open(HomeTab)
        },
        onFailure = { setPasteError(it.message) },
    )
}
