/*
 * Models the tunnel as one state value at a time; isActive treats Connecting, Connected and
 * Reconnecting as active, and Idle and Failed as not active.
 */
package io.dorvavo.desktop.model

/** Состояние туннеля. */
sealed interface ConnectionState {
    data object Idle : ConnectionState
    data class Connecting(val profile: Profile) : ConnectionState
    /**
     * since holds the platform clock in milliseconds at the moment the core reported ready.
     */
    data class Connected(val profile: Profile, val since: Long) : ConnectionState
    data class Reconnecting(val profile: Profile) : ConnectionState
    data class Failed(val message: String) : ConnectionState
}

/** Туннель поднят или поднимается. */
fun ConnectionState.isActive() = this !is ConnectionState.Idle && this !is ConnectionState.Failed

/** Всего байт отправлено и получено. */
data class Traffic(val up: Long, val down: Long)
