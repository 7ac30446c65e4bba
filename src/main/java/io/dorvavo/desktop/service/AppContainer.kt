/*
 * Creates each service once and wires them together; the platform and connection services read the
 * same SettingsStore, so setting changes reach both.
 */
package io.dorvavo.desktop.service

import androidx.compose.runtime.staticCompositionLocalOf
import java.io.File

/** Все службы приложения; данные лежат в [dataDir]. */
class AppContainer(dataDir: File = File(System.getProperty("user.home"), ".dorvavo")) {
    val settings = SettingsStore(dataDir)
    val profiles = ProfileStore(dataDir)
    val platform: PlatformServices = DesktopPlatform(settings)
    val connection = ConnectionService(platform, settings)
    val shareCodec = ShareCodec()
}

/**
 * Reading this without a provider throws, so it must be provided above every screen.
 */
val LocalAppContainer = staticCompositionLocalOf<AppContainer> { error("AppContainer не передан") }
