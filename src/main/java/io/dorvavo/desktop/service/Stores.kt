/*
 * Keeps each JSON file's value in a StateFlow the UI can observe. The value is loaded once at
 * construction, and the whole file is rewritten after every change. ProfileStore and SettingsStore
 * expose the flow read-only and send every change through write.
 */
package io.dorvavo.desktop.service

import io.dorvavo.desktop.model.*
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.*
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Fields not in the class are skipped instead of failing the read.
 */
private val json = Json { ignoreUnknownKeys = true }

/** Значение в JSON-файле: читается при создании, пишется при каждом изменении. */
open class JsonStore<T>(private val file: File, private val serializer: KSerializer<T>, default: T) {
    /**
     * A missing or unreadable file falls back to the default without creating the file.
     */
    protected val flow = MutableStateFlow(runCatching { json.decodeFromString(serializer, file.readText()) }.getOrDefault(default))

    @Synchronized
    protected fun write(change: (T) -> T) {
        flow.value = change(flow.value)
        file.parentFile.mkdirs()
        file.writeText(json.encodeToString(serializer, flow.value))
    }
}

/** Сохранённые профили (`profiles.json`). */
class ProfileStore(dir: File) : JsonStore<List<Profile>>(File(dir, "profiles.json"), ListSerializer(Profile.serializer()), emptyList()) {
    val profiles: StateFlow<List<Profile>> get() = flow

    fun newId(): String = UUID.randomUUID().toString()

    /**
     * Replacing removes the old entry and appends the new one, so an edited profile moves to the
     * end of the list.
     */
    fun upsert(profile: Profile) = write { list -> list.filter { it.id != profile.id } + profile }

    /**
     * An unknown id leaves the list unchanged but still rewrites the file.
     */
    fun delete(id: String) = write { list -> list.filter { it.id != id } }
}

/** Настройки (`settings.json`). */
class SettingsStore(dir: File) : JsonStore<AppSettings>(File(dir, "settings.json"), AppSettings.serializer(), AppSettings()) {
    val settings: StateFlow<AppSettings> get() = flow

    fun update(change: (AppSettings) -> AppSettings) = write(change)
}
