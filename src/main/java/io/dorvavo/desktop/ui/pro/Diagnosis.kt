/*
 * Holds one screen diagnosis: its headline, advice, severity level and the single button action to
 * offer, which defaults to none.
 */
package io.dorvavo.desktop.ui.pro

/** Результат диагностики. */
data class Diagnosis(
    val title: String,
    val advice: String,
    val level: Level,
    val action: Action = Action.None,
) {
    enum class Level { Ok, Info, Warning, Error }

    /** Что предложить пользователю нажать. */
    enum class Action { None, PasteLink, Connect, Reconnect, Captcha, Support }
}
