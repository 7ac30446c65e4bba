package io.dorvavo.desktop.ui.home

import io.dorvavo.desktop.service.ConnectionService

/** Действие колонки деталей: обновить адрес выхода. */
internal fun detailsRefreshAction(connection: ConnectionService): () -> Unit = connection::refreshExitAddress
