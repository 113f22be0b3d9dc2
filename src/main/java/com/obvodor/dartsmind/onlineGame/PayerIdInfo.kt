package com.obvodor.dartsmind.onlineGame

/**
 * Pairs a current and a previous id, both nullable and mutable, and compared by value.
 */
data class PayerIdInfo(var current: String?, var previous: String?)
