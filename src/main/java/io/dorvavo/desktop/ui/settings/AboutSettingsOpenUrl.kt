package io.dorvavo.desktop.ui.settings

import io.dorvavo.desktop.service.PlatformServices

/**
 * Открывает ссылку через [PlatformServices.openUrl] для раздела «О программе».
 */
internal class AboutSettingsOpenUrl(
    private val receiver: PlatformServices,
) : (String) -> Unit {
    /**
     * The URL is passed through unchanged, with no checks.
     */
    override fun invoke(url: String) {
        receiver.openUrl(url)
    }
}
