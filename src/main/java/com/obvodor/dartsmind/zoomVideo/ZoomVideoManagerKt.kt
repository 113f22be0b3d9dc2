/*
 * Exposes one top-level ZoomVideoManager instance that every caller shares.
 */
@file:JvmName("ZoomVideoManagerKt")

package com.obvodor.dartsmind.zoomVideo

val zoomVideoManager: ZoomVideoManager = ZoomVideoManager()
