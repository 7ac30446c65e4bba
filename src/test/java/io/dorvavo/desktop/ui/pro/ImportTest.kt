/*
 * Imports links into a container over a temporary directory, then reopens that directory to check
 * what was stored.
 */
package io.dorvavo.desktop.ui.pro

import io.dorvavo.desktop.service.AppContainer
import kotlin.io.path.createTempDirectory
import kotlin.test.*
import kotlinx.coroutines.runBlocking

class ImportTest {
    private val dir = createTempDirectory().toFile()
    private val c = AppContainer(dir)

    private fun import(raw: String) = runBlocking { Pro.importLink(c, raw) }

    @Test
    fun `a link becomes the one selected profile and is kept`() {
        import(" dorvavo://k1@127.0.0.1:7443#%D0%94%D0%BE%D0%BC\n").getOrThrow()
        // The padded first link still imports. This second link must replace it rather than add a
        // second profile.
        val p = import("dorvavo://k2@10.0.0.1:443").getOrThrow()
        // A new container over the same directory sees only what was written to disk.
        val again = AppContainer(dir)
        assertEquals(listOf(p), again.profiles.profiles.value)
        assertEquals(p.id, again.settings.settings.value.selectedProfileId)
        assertEquals(Pro.NAME to "k2", p.name to p.share.key)
    }

    @Test
    fun `bad input gives a reason and keeps nothing`() {
        // Each reason is matched as a substring of the error message. Port 65536 is one above the
        // highest valid port.
        for ((raw, reason) in listOf(
            " " to "В буфере обмена пусто",
            "https://x" to "Это не ссылка",
            "dorvavo://@h:1" to "Ссылка не читается: в ссылке нет ключа",
            "dorvavo://k@:1" to "нет адреса",
            "dorvavo://k@h:65536" to "нет верного порта",
            "dorvavo://k@h:1 2" to "неверный формат",
        )) assertContains(import(raw).exceptionOrNull()!!.message!!, reason)
        assertEquals(emptyList(), c.profiles.profiles.value)
    }
}
