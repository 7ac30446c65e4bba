/*
 * Checks that diagnose picks its action by the first rule that matches, and that the support
 * report hides share links.
 */
package io.dorvavo.desktop.ui.pro

import io.dorvavo.desktop.model.*
import io.dorvavo.desktop.model.ConnectionState.*
import io.dorvavo.desktop.ui.pro.Diagnosis.Action
import kotlin.test.*

class DiagnoseTest {
    private val p = Profile.fromShare(ShareConfig("h", 1, "secret"), "1", 0, ProfileSource.Link)

    // Every case shares one profile, Traffic(0, 5) and the value 60_000. Only the state, the
    // captcha and the single log line vary.
    private fun action(state: ConnectionState, captcha: String? = null, log: String = "") =
        diagnose(listOf(p), state, Traffic(0, 5), null, captcha, listOf(log), 60_000).action

    @Test
    fun `the first matching rule decides`() {
        // With no profiles, PasteLink wins even though a captcha value is given.
        assertEquals(Action.PasteLink, diagnose(emptyList(), Idle, Traffic(0, 0), null, "u", emptyList(), 0).action)
        assertEquals(Action.Captcha, action(Idle, captcha = "u"))
        assertEquals(Action.Connect, action(Idle))
        assertEquals(Action.None, action(Reconnecting(p)))
        assertEquals(Action.Support, action(Failed("x"), log = "error: key rejected"))
        assertEquals(Action.Reconnect, action(Failed("x"), log = "error: server unreachable"))
        // These two cases differ only in 0 versus 40_000 inside Connected.
        assertEquals(Action.Reconnect, action(Connected(p, 0)))
        assertEquals(Action.None, action(Connected(p, 40_000)))
    }

    @Test
    fun `the report has the state and the log but no link`() {
        val report = supportReport("1", "2", diagnose(listOf(p), Idle, Traffic(0, 0), null, null, emptyList(), 0), Idle, Traffic(0, 0), null, listOf("a dorvavo://secret@h:1 b"))
        assertFalse("secret" in report || "dorvavo://" in report)
        // The link inside the log line is replaced by a placeholder.
        assertTrue("Idle" in report && "a [ссылка] b" in report)
    }
}
