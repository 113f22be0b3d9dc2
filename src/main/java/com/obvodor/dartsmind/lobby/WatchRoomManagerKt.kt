/*
 * A single process-wide WatchRoomManager, reached from Java through WatchRoomManagerKt.
 */
@file:JvmName("WatchRoomManagerKt")

package com.obvodor.dartsmind.lobby

val watchRoomManager:WatchRoomManager = WatchRoomManager()
