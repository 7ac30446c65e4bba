/*
 * Parses a share link with java.net.URI and turns each missing part into an
 * IllegalArgumentException with a message for the user.
 */
package io.dorvavo.desktop.service

import io.dorvavo.desktop.model.ShareConfig
import java.net.*

/** Разбор ссылок `dorvavo://KEY@HOST:PORT#NAME`. */
class ShareCodec {
    fun decode(link: String): ShareConfig {
        val uri = try {
            URI(link.trim())
        } catch (e: URISyntaxException) {
            throw IllegalArgumentException("неверный формат ссылки")
        }
        // host is null when the authority is missing or is not in server form.
        val host = uri.host ?: throw IllegalArgumentException("в ссылке нет адреса сервера")
        val key = uri.userInfo?.takeIf { it.isNotEmpty() } ?: throw IllegalArgumentException("в ссылке нет ключа")
        // A link without a port gives -1 and fails here.
        require(uri.port in 1..65535) { "в ссылке нет верного порта" }
        return ShareConfig(host, uri.port, key, uri.fragment?.takeIf { it.isNotBlank() })
    }
}
