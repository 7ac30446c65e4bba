/*
 * Implements the platform interface for a desktop session using AWT, external commands and the
 * zxing decoder. The screen capture and the release check run on Dispatchers.IO. coreVersion and
 * the proxy calls start short processes through run on the calling thread. Proxy changes go to
 * GNOME's proxy keys through gsettings.
 */
package io.dorvavo.desktop.service

import com.google.zxing.BinaryBitmap
import com.google.zxing.client.j2se.BufferedImageLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import io.dorvavo.desktop.ui.pro.Pro
import java.awt.Desktop
import java.awt.Rectangle
import java.awt.Robot
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.net.URI
import kotlinx.coroutines.*

/** [PlatformServices] рабочего стола: AWT, xdg-open, gsettings. */
class DesktopPlatform(private val settings: SettingsStore) : PlatformServices {
    override val appVersion = "1.0.0"

    override val coreVersion: String
        get() = runCatching { run(settings.settings.value.coreFile, "version") }.getOrDefault("не найдено")

    override fun now() = System.currentTimeMillis()

    override fun openUrl(url: String) {
        val browse = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)
        // Falls back to xdg-open when the AWT desktop cannot browse.
        if (browse) Desktop.getDesktop().browse(URI(url)) else ProcessBuilder("xdg-open", url).start()
    }

    private val clipboard get() = Toolkit.getDefaultToolkit().systemClipboard

    // Null when the clipboard holds no text or cannot be read.
    override fun clipboardText() = runCatching { clipboard.getData(DataFlavor.stringFlavor) as String }.getOrNull()

    override fun setClipboardText(text: String) = clipboard.setContents(StringSelection(text), null)

    override suspend fun scanQr() = withContext(Dispatchers.IO) {
        // Captures the whole primary screen from its top-left corner; when no QR code is found the
        // decode throws and null is returned.
        val shot = Robot().createScreenCapture(Rectangle(Toolkit.getDefaultToolkit().screenSize))
        runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(BufferedImageLuminanceSource(shot)))).text }.getOrNull()
    }

    override suspend fun latestRelease() = withContext(Dispatchers.IO) {
        // A dorvavo.versionUrl system property overrides the built-in URL; the whole body is read
        // and trimmed, and any failure gives null.
        runCatching { URI(System.getProperty("dorvavo.versionUrl") ?: Pro.VERSION_URL).toURL().readText().trim() }.getOrNull()
    }

    /** There is no installer here: the download page opens instead. */
    override fun installUpdate(apkUrl: String, pageUrl: String): String? {
        openUrl(pageUrl)
        // Null means there is no warning for the user.
        return null
    }

    override fun setSystemProxy(port: Int?) {
        if (port != null) {
            run("gsettings", "set", "org.gnome.system.proxy.socks", "host", "127.0.0.1")
            run("gsettings", "set", "org.gnome.system.proxy.socks", "port", "$port")
        }
        // Turning the proxy off only resets the mode and leaves the stored SOCKS host and port in
        // place.
        run("gsettings", "set", "org.gnome.system.proxy", "mode", if (port != null) "manual" else "none")
    }

    /** First output line; a failed command throws with it. */
    private fun run(vararg command: String): String {
        val p = ProcessBuilder(*command).redirectErrorStream(true).start()
        val line = p.inputStream.bufferedReader().use { it.readLine().orEmpty().trim() }
        // A non-zero exit throws IllegalStateException with the command name and the first line;
        // coreVersion and ConnectionService catch it with runCatching.
        check(p.waitFor() == 0) { "${command[0]}: $line" }
        return line
    }
}
