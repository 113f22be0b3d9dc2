/*
 * Exposes one shared BillManager, created when this file class first loads.
 */
@file:JvmName("BillManagerKt")

package com.obvodor.dartsmind.appSupport

val billManager = BillManager()
