/*
 * Holds the fixed strings for this build and the link import behind the help screen's paste
 * buttons. importLink checks the pasted text, decodes it with the container's share codec and
 * builds a profile. Only after that does it stop an active tunnel, delete the stored profiles,
 * save the new profile and select it. Expected failures come back as a failed Result carrying a
 * message meant for the user.
 */
package io.dorvavo.desktop.ui.pro

import io.dorvavo.desktop.model.ConnectionState
import io.dorvavo.desktop.model.Profile
import io.dorvavo.desktop.model.ProfileSource
import io.dorvavo.desktop.service.AppContainer
import java.util.concurrent.CancellationException

/**
 * Зашитые константы сборки PRO.
 */
object Pro {
    /** Имя приложения. */
    const val NAME = "Example Tunnel PRO"

    /** Личный кабинет. */
    const val CABINET_URL = "https://service.example/cabinet"

    /** Поддержка. */
    const val SUPPORT_URL = "https://t.me/example_support_bot?start=pro"

    /** Страница с описанием PRO. */
    const val INFO_URL = "https://service.example/pro"

    /** Адрес файла с версией. */
    const val VERSION_URL = "https://service.example/download/pro-version.txt"

    const val APK_URL = "https://service.example/download/client-pro.apk"

    const val TAGLINE = "Связь при белых списках"

    /**
     * Разбирает вставленную `dorvavo://`-ссылку, заменяет ею все сохранённые
     * профили и делает новый профиль текущим.
     */
    suspend fun importLink(
        container: AppContainer,
        raw: String,
        source: ProfileSource = ProfileSource.Link,
    ): Result<Profile> {
        // Trimming first lets a link copied with surrounding spaces or a trailing newline still
        // pass the prefix check.
        val s = raw.trim()
        if (s.isEmpty()) return Result.failure(
            IllegalArgumentException("В буфере обмена пусто. Скопируйте ссылку из письма целиком."),
        )
        if (!s.startsWith("dorvavo://")) return Result.failure(
            IllegalArgumentException(
                "Это не ссылка подключения. Она начинается с dorvavo:// и пришла вам письмом после оплаты.",
            ),
        )
        return try {
            // Decoding and profile creation happen before anything is deleted, so an unreadable
            // link leaves the existing profiles and the connection untouched.
            val config = container.shareCodec.decode(s)
            val profile = Profile.fromShare(
                share = config,
                id = container.profiles.newId(),
                now = container.platform.now(),
                source = source,
            ).copy(name = NAME)

            // Оставляем единственный профиль; активный туннель сначала рвём.
            val state = container.connection.state.value
            if (state is ConnectionState.Connected ||
                state is ConnectionState.Connecting ||
                state is ConnectionState.Reconnecting
            ) {
                container.connection.disconnect()
            }
            // Old profiles are deleted before the new one is saved, so this loop cannot remove the
            // newly imported profile.
            container.profiles.profiles.value.forEach { container.profiles.delete(it.id) }
            container.profiles.upsert(profile)
            container.settings.update { it.copy(selectedProfileId = profile.id) }
            Result.success(profile)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception, from decoding or from the stores, becomes a user-facing
            // message. A null message falls back to asking the user to copy the link again.
            Result.failure(
                IllegalArgumentException(
                    "Ссылка не читается: ${e.message ?: "скопируйте её из письма заново целиком"}",
                ),
            )
        }
    }
}
