package io.dorvavo.desktop.service

/** Всё, что приложение берёт у системы. */
interface PlatformServices {
    val appVersion: String
    val coreVersion: String

    fun now(): Long
    fun openUrl(url: String)
    fun clipboardText(): String?
    fun setClipboardText(text: String)

    /** Текст QR-кода на экране или null. */
    suspend fun scanQr(): String?
    suspend fun latestRelease(): String?

    /** Предупреждение для пользователя или null. */
    fun installUpdate(apkUrl: String, pageUrl: String): String?

    /** SOCKS-прокси системы на 127.0.0.1:[port]; null его выключает. */
    fun setSystemProxy(port: Int?)
}
