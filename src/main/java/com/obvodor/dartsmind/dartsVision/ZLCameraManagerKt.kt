/*
 * Holds one shared ZLCameraManager instance as a top-level value.
 */
@file:JvmName("ZLCameraManagerKt")

package com.obvodor.dartsmind.dartsVision

val cameraManager = ZLCameraManager()
