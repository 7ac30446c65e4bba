/*
 * Runs the connection service end to end against a stub server and a stub core. Setup reserves two
 * free ports, starts the server, points settings at the stub core and waits until the server
 * accepts connections.
 */
package io.dorvavo.desktop.service

import io.dorvavo.desktop.model.*
import io.dorvavo.desktop.model.ConnectionState.*
import io.dorvavo.desktop.ui.home.*
import java.io.File
import java.net.*
import kotlin.io.path.createTempDirectory
import kotlin.test.*
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.*

class ConnectionServiceTest {
    // Binding port 0 gets a free port, which is released at once so the stub can bind it.
    private val port = ServerSocket(0).use { it.localPort }
    private val socks = ServerSocket(0).use { it.localPort }
    private val server = ProcessBuilder("stubs/server", "--port", "$port", "--keys", "k1").start()
    private val c = AppContainer(createTempDirectory().toFile())
    private val connection = c.connection

    init {
        // The selected id matches no stored profile.
        c.settings.update { it.copy(coreFile = File("stubs/dorvavo-core").absolutePath, socksPort = socks, selectedProfileId = "gone") }
        // Polls until the server accepts, sleeping 100 ms after each failed try, so it waits about
        // 5 seconds at most.
        repeat(50) { if (runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(100) }
    }

    @AfterTest
    fun stop() {
        connection.disconnect()
        server.destroy()
    }

    private fun profile(key: String) = Profile.fromShare(ShareConfig("127.0.0.1", port, key), key, 0, ProfileSource.Link)

    // Blocks until the first value passes the check. After 15 seconds withTimeout throws and the
    // test fails.
    private fun <T> StateFlow<T>.await(check: (T) -> Boolean) = runBlocking { withTimeout(15_000) { first(check) } }

    // Processes with no readable command line count as non-matching.
    private fun cores() = ProcessHandle.current().children().filter { "dorvavo-core" in it.info().commandLine().orElse("") }

    @Test
    fun `connects the first profile, carries traffic, reconnects once and disconnects`() {
        // With no profiles yet, nothing starts and the state stays Idle.
        HomeTab.connectSelected(c)
        assertEquals(Idle, connection.state.value)
        c.profiles.upsert(profile("k1"))
        HomeTab.connectSelected(c)
        assertEquals(profile("k1"), (connection.state.await { it is Connected } as Connected).profile)

        Socket(Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", socks))).use {
            it.connect(InetSocketAddress("127.0.0.1", port))
            it.getOutputStream().write("hello k1\n".toByteArray())
            it.getInputStream().read()
        }
        // The line sent above is 9 bytes long.
        connection.traffic.await { it == Traffic(9, 13) }

        connection.exitAddress.value = null
        detailsRefreshAction(connection)()
        connection.exitAddress.await { it == "127.0.0.1" }

        // Killing the core must trigger one Reconnecting phase and then a new Connected state.
        cores().forEach { it.destroy() }
        connection.state.await { it is Reconnecting }
        connection.state.await { it is Connected }
        connection.disconnect()
        assertEquals(Idle, connection.state.value)
        assertEquals(0, cores().count())
    }

    @Test
    fun `a rejected key or a missing core file fails`() {
        connection.connect(profile("k2"))
        assertEquals(Failed("error: key rejected"), connection.state.await { it is Failed })
        assertEquals("error: key rejected", connection.logs.value.last())
        c.settings.update { it.copy(coreFile = "/nonexistent/core") }
        connection.connect(profile("k1"))
        // The state is read without waiting, so a missing core file must fail inside connect
        // itself.
        assertContains((connection.state.value as Failed).message, "/nonexistent/core")
    }
}
