/*
 * Lists the settings sections, each with a default title, subtitle and icon. label picks the text
 * to show and swaps in Android wording for three entries, while the icon stays the same on every
 * platform.
 */
package io.dorvavo.desktop.ui.settings

import io.dorvavo.desktop.ui.components.AppIcons

import org.jetbrains.compose.resources.DrawableResource

enum class SettingsCategory(val title: String, val subtitle: String, val icon: DrawableResource) {
    Connection("Подключение", "Режим, порты, автозапуск", AppIcons.swap),
    SystemProxy("Системный прокси", "Весь трафик компьютера через VPN Space PRO", AppIcons.routing),
    Core("Ядро DorvaVo", "Файл ядра и подробный журнал", AppIcons.code),
    Interface("Интерфейс", "Тема, трей, журнал", AppIcons.darkMode),
    About("О программе", "Версии и репозитории", AppIcons.info);

    /** Название и описание категории; на Android для SystemProxy, Core
     *  и Interface подписи свои. */
    fun label(android: Boolean): Pair<String, String> {
        if (!android) return title to subtitle
        return when (this) {
            // SystemProxy is the only entry whose title also changes on Android. Connection and
            // About fall through to the else branch and keep their defaults.
            SystemProxy -> "VPN" to "Весь трафик телефона через VPN Space PRO"
            Core -> title to "Версия и подробный журнал"
            Interface -> title to "Тема, журнал"
            else -> title to subtitle
        }
    }
}
