/*
 * Checks the version comparison behind update offers, serving the latest version from a local file
 * URL.
 */
package io.dorvavo.desktop.ui.pro

import io.dorvavo.desktop.service.AppContainer
import kotlin.io.path.createTempDirectory
import kotlin.test.*
import kotlinx.coroutines.runBlocking

class ProUpdateTest {
    @Test
    fun `a newer release is compared part by part`() {
        val dir = createTempDirectory().toFile()
        System.setProperty("dorvavo.versionUrl", dir.resolve("v.txt").apply { writeText("0.10.0\n") }.toURI().toString())
        runBlocking { ProUpdate.check(AppContainer(dir).platform) }
        // Comparing numeric parts makes 0.9.5 older than 0.10.0, and 0.10 is not treated as older.
        assertEquals("0.10.0", ProUpdate.available("0.9.5"))
        assertNull(ProUpdate.available("0.10"))
        assertNull(ProUpdate.available("1.0.0"))
    }
}
