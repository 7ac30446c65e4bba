package io.dorvavo.desktop.ui.home

import io.dorvavo.desktop.model.ProfileSource
import io.dorvavo.desktop.service.PlatformServices

/** Сканирует QR и, если что-то получено, передаёт содержимое на импорт как источник Qr. */
internal suspend fun scanQrAndTake(
    platform: PlatformServices,
    take: (content: String, source: ProfileSource) -> Unit,
) {
    val content = platform.scanQr()
    // A null result imports nothing; any non-null string, even an empty one, is passed on.
    if (content != null) {
        take(content, ProfileSource.Qr)
    }
}
