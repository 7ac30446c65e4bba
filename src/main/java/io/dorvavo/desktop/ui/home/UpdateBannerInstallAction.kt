/*
 * Runs the banner's update install while the shared installing flag is set, and shows any warning
 * the platform returns as a warning toast.
 */
package io.dorvavo.desktop.ui.home

import io.dorvavo.desktop.service.PlatformServices
import io.dorvavo.desktop.ui.components.Toaster
import io.dorvavo.desktop.ui.components.Tone
import io.dorvavo.desktop.ui.pro.ProUpdate

/** Установка обновления из баннера; флаг установки снимается в любом случае. */
internal suspend fun installProUpdate(platform: PlatformServices, toaster: Toaster) {
    ProUpdate.installing = true
    try {
        val warning = platform.installUpdate(
            "https://downloads.example/download/client-pro.apk",
            "https://downloads.example/pro",
        )
        if (warning != null) {
            toaster.show(warning, Tone.Warning)
        }
    } finally {
        // Cleared in finally so a failed or cancelled install does not leave the flag set.
        ProUpdate.installing = false
    }
}
