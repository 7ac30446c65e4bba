/*
 * Runs one external core process per connection and turns its merged output into state. A reader
 * thread maps lines that start with ready, exit, traffic or captcha onto the flows and logs every
 * other line. All changes go through this object's monitor. Each reader checks that its process is
 * still the current one, so output from a stopped core is dropped. If a core that had reached
 * Connected exits on its own, it is restarted with the same profile; otherwise the state becomes
 * Failed.
 */
package io.dorvavo.desktop.service

import io.dorvavo.desktop.model.*
import io.dorvavo.desktop.model.ConnectionState.*
import java.io.IOException
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.*

/** Запускает ядро `<coreFile> run`, читает его строки и держит состояние подключения и журнал. */
class ConnectionService(private val platform: PlatformServices, private val settings: SettingsStore) {
    val state = MutableStateFlow<ConnectionState>(Idle)
    val traffic = MutableStateFlow(Traffic(0, 0))
    val exitAddress = MutableStateFlow<String?>(null)
    val captcha = MutableStateFlow<String?>(null)
    // Newest line last, capped at 500 entries by log.
    val logs = MutableStateFlow<List<String>>(emptyList())

    private var process: Process? = null
    // True once this service asked for a system proxy, so disconnect and failure only undo what it
    // set.
    private var proxyOn = false

    @Synchronized
    fun connect(profile: Profile) {
        // Stopping first keeps at most one core running; the old reader then sees another process
        // as current and ignores its own exit.
        stop()
        state.value = Connecting(profile)
        start(profile)
    }

    @Synchronized
    fun disconnect() {
        stop()
        state.value = Idle
        traffic.value = Traffic(0, 0)
        exitAddress.value = null
        captcha.value = null
        if (proxyOn) setProxy(null)
    }

    @Synchronized
    fun refreshExitAddress() {
        // Any reply comes back as an exit line on the reader thread; with no process the write is
        // skipped, and a write error is swallowed.
        runCatching { process?.outputStream?.run { write("exit\n".toByteArray()); flush() } }
    }

    fun openCaptcha() {
        captcha.value?.let(platform::openUrl)
    }

    // Example: with 500 lines stored, adding one drops the oldest.
    private fun log(line: String) = logs.update { (it + line).takeLast(500) }

    private fun setProxy(port: Int?) {
        // The flag follows the requested state even if the platform call then fails, and the
        // failure becomes a log line.
        proxyOn = port != null
        runCatching { platform.setSystemProxy(port) }.onFailure { log("Системный прокси: ${it.message}") }
    }

    private fun stop() {
        // waitFor blocks until the killed process has ended, so the old core is gone before
        // connect starts a new one.
        process?.apply { destroy(); waitFor() }
        process = null
    }

    private fun start(profile: Profile) {
        // Settings are read once per start, so later changes such as systemProxy apply from the
        // next start.
        val s = settings.settings.value
        val share = profile.share
        // Example: host h, port 443, SOCKS port 10808 and verbose off give the arguments run
        // --server h:443 --key KEY --socks 10808 after the core file; listOfNotNull drops the null
        // --verbose.
        val command = listOfNotNull(s.coreFile, "run", "--server", "${share.host}:${share.port}", "--key", share.key, "--socks", "${s.socksPort}", "--verbose".takeIf { s.verboseLog })
        val p = try {
            // Merging stderr into stdout lets the core's error messages reach the log and the
            // failure text.
            ProcessBuilder(command).redirectErrorStream(true).start()
        } catch (e: IOException) {
            state.value = Failed("Не удалось запустить ядро ${s.coreFile}")
            return
        }
        process = p
        thread(isDaemon = true) {
            var last: String? = null
            p.inputStream.bufferedReader().forEachLine { line ->
                val rest = line.substringAfter(' ', "")
                // this is the service here, so the block shares the @Synchronized monitor; the
                // identity check drops lines from a core that was stopped or replaced meanwhile.
                synchronized(this) {
                    if (process !== p) return@forEachLine
                    // The first word picks the kind of line and rest is everything after the first
                    // space. Example: traffic 100 250 sets up to 100 and down to 250. Any other
                    // line is logged and kept in last for a failure message.
                    when (line.substringBefore(' ')) {
                        "ready" -> {
                            state.value = Connected(profile, platform.now())
                            captcha.value = null
                            if (s.systemProxy) setProxy(s.socksPort)
                            // Asks the core for its exit address right away; this nested
                            // synchronized call cannot block because the monitor is reentrant.
                            refreshExitAddress()
                        }
                        "exit" -> exitAddress.value = rest
                        "traffic" -> rest.split(' ').let { traffic.value = Traffic(it[0].toLong(), it[1].toLong()) }
                        "captcha" -> captcha.value = rest
                        else -> last = line.also(::log)
                    }
                }
            }
            val code = p.waitFor()
            synchronized(this) {
                // A core ended by stop() is no longer the current one.
                if (process !== p) return@thread
                process = null
                // Only a core that had reported ready is restarted; one that dies during
                // Connecting or Reconnecting ends as Failed, so a failing start does not loop.
                if (state.value is Connected) {
                    state.value = Reconnecting(profile)
                    start(profile)
                } else {
                    // The last non-protocol line, which holds the core's own output, is preferred
                    // over the bare exit code.
                    state.value = Failed(last ?: "Ядро завершилось с кодом $code")
                    if (proxyOn) setProxy(null)
                }
            }
        }
    }
}
