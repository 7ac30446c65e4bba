/*
 * Checks that category labels equal title and subtitle off Android, while on Android the system
 * proxy and core entries are renamed.
 */
package io.dorvavo.desktop.ui.settings

import kotlin.test.*

class SettingsCategoryTest {
    @Test
    fun `labels differ on android only`() {
        for (c in SettingsCategory.entries) assertEquals(c.title to c.subtitle, c.label(android = false))
        assertEquals("VPN", SettingsCategory.SystemProxy.label(android = true).first)
        assertEquals("Ядро DorvaVo" to "Версия и подробный журнал", SettingsCategory.Core.label(android = true))
    }
}
