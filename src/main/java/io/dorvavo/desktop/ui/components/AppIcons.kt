/*
 * Declares the app's PNG icons as compose resources built by hand; the opt-in is needed because
 * the DrawableResource and ResourceItem constructors are internal resource API.
 */
@file:OptIn(InternalResourceApi::class)

package io.dorvavo.desktop.ui.components

import org.jetbrains.compose.resources.*

/** Значки из `src/main/resources/drawable`. */
object AppIcons {
    val home = icon("home")
    val info = icon("info")
    val settings = icon("settings")
    val logs = icon("logs")
    val swap = icon("swap")
    val routing = icon("routing")
    val code = icon("code")
    val darkMode = icon("dark_mode")

    // Each icon has a single item with no qualifiers, at drawable/<name>.png.
    private fun icon(name: String) = DrawableResource("drawable:$name", setOf(ResourceItem(emptySet(), "drawable/$name.png", -1, -1)))
}
