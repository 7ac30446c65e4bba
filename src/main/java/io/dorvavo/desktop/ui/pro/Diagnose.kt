package io.dorvavo.desktop.ui.pro

import io.dorvavo.desktop.model.*
import io.dorvavo.desktop.model.ConnectionState.*
import io.dorvavo.desktop.ui.pro.Diagnosis.Action
import io.dorvavo.desktop.ui.pro.Diagnosis.Level

/** Ставит диагноз; срабатывает первое подходящее правило. */
fun diagnose(profiles: List<Profile>, state: ConnectionState, traffic: Traffic, exit: String?, captcha: String?, logs: List<String>, now: Long) = when {
    profiles.isEmpty() -> Diagnosis("Нет ссылки", "Скопируйте ссылку dorvavo:// из письма и вставьте её.", Level.Warning, Action.PasteLink)
    captcha != null -> Diagnosis("Нужна проверка", "Сервер просит пройти проверку.", Level.Warning, Action.Captcha)
    state is Idle -> Diagnosis("Не подключено", "Нажмите «Подключить».", Level.Info, Action.Connect)
    state is Connecting || state is Reconnecting ->
        Diagnosis("Подключаемся", "Подождите несколько секунд.", Level.Info)
    // Only the last log line is checked, so a key error followed by any other line falls through
    // to the general Failed rule.
    state is Failed && logs.lastOrNull().orEmpty().contains("key rejected") ->
        Diagnosis("Ключ не принят", "Сервер отклонил ключ. Напишите в поддержку.", Level.Error, Action.Support)
    state is Failed -> Diagnosis("Не подключилось", "${state.message}. Переподключитесь.", Level.Error, Action.Reconnect)
    // Example: since 1000 and now 32000 give 31000 ms, which is past the 30 s grace, so zero
    // received bytes or no exit address triggers this warning.
    state is Connected && now - state.since > 30_000 && (traffic.down == 0L || exit == null) ->
        Diagnosis("Данные не идут", "Трафика или адреса выхода нет. Переподключитесь.", Level.Warning, Action.Reconnect)
    else -> Diagnosis("Подключено", "Адрес выхода: ${exit ?: "—"}", Level.Ok)
}

/** Отчёт для поддержки; ссылки из журнала вырезаются. */
fun supportReport(appVersion: String, coreVersion: String, diagnosis: Diagnosis, state: ConnectionState, traffic: Traffic, exit: String?, logs: List<String>) =
    listOf(
        "${Pro.NAME} $appVersion, ядро: $coreVersion",
        "Диагноз: ${diagnosis.level}, ${diagnosis.title}. ${diagnosis.advice}",
        "Состояние: ${state::class.simpleName}",
        "Трафик: отправлено ${traffic.up} Б, получено ${traffic.down} Б",
        "Адрес выхода: ${exit ?: "—"}",
        "Журнал:",
    ).plus(logs.takeLast(50)).joinToString("\n").replace(Regex("dorvavo://\\S*"), "[ссылка]")
