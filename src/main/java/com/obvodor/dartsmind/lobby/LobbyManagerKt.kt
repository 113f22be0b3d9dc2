/*
 * Creates one LobbyManager when this file class initializes; Java code reads it through
 * LobbyManagerKt.getLobbyManager().
 */
@file:JvmName("LobbyManagerKt")

package com.obvodor.dartsmind.lobby

val lobbyManager = LobbyManager()
