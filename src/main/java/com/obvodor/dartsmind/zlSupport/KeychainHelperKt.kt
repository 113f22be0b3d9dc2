/*
 * Creates one shared KeychainHelper when this file's class loads; Java callers reach it through
 * KeychainHelperKt.
 */
@file:JvmName("KeychainHelperKt")

package com.obvodor.dartsmind.zlSupport

val keychainHelper = KeychainHelper()
