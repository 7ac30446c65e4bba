package io.dorvavo.desktop.model

import kotlinx.serialization.Serializable

/** Настройки приложения. */
@Serializable
data class AppSettings(
    val selectedProfileId: String? = null,
    val socksPort: Int = 10808,
    val autoConnect: Boolean = false,
    val systemProxy: Boolean = false,
    val coreFile: String = "dorvavo-core",
    val verboseLog: Boolean = false,
    val darkTheme: Boolean = false,
)
