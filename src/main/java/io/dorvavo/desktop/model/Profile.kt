/*
 * Holds the parsed share link and the saved profile built from it, both serializable for
 * profiles.json.
 */
package io.dorvavo.desktop.model

import kotlinx.serialization.Serializable

/** Откуда пришла ссылка профиля. */
enum class ProfileSource { Link, Qr }

/** Разобранная ссылка `dorvavo://KEY@HOST:PORT#NAME`. */
@Serializable
data class ShareConfig(val host: String, val port: Int, val key: String, val name: String? = null)

/** Сохранённый профиль подключения. */
@Serializable
data class Profile(
    val id: String,
    val name: String,
    val source: ProfileSource,
    val addedAt: Long,
    val share: ShareConfig,
) {
    companion object {
        /**
         * The name falls back to the host, so a link with no #NAME part and host h gives a profile
         * named h.
         */
        fun fromShare(share: ShareConfig, id: String, now: Long, source: ProfileSource) =
            Profile(id, share.name ?: share.host, source, now, share)
    }
}
