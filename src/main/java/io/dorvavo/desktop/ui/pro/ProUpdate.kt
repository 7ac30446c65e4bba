package io.dorvavo.desktop.ui.pro

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.dorvavo.desktop.service.PlatformServices

/**
 * Доступность обновления PRO: последний релиз против
 * установленной версии — одно состояние на всех.
 */
object ProUpdate {
    var latest: String? by mutableStateOf(null)
        private set

    /** идёт установка обновления. */
    var installing by mutableStateOf(false)

    suspend fun check(platform: PlatformServices) {
        // A null result leaves the previously known release in place.
        platform.latestRelease()?.let { latest = it }
    }

    /** версия, если последняя новее установленной, иначе null. Сравнение
     *  покомпонентное: строковое неверно для 0.10.x против 0.9.x. */
    fun available(current: String): String? {
        val l = latest ?: return null
        val a = partsOf(l)
        val c = partsOf(current)
        // The first differing part decides. Equal versions give null. Example: 0.10.0 against
        // 0.9.5 compares 10 > 9 and returns the latest version.
        for (i in 0..2) if (a[i] != c[i]) return if (a[i] > c[i]) l else null
        return null
    }

    /**
     * Non-numeric parts become 0, so "1.2.3-beta" reads as 1, 2, 3. Three zeros are appended so
     * that indices 0..2 always exist: "1.2" becomes 1, 2, 0.
     */
    private fun partsOf(v: String): List<Int> =
        v.split('.', '-').map { it.toIntOrNull() ?: 0 } + listOf(0, 0, 0)
}
