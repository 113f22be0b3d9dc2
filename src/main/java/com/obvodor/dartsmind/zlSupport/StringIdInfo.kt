/*
 * Pairs an integer id with an optional, reassignable list of string parameters.
 */
package com.obvodor.dartsmind.zlSupport

data class StringIdInfo(val id:Int, var parameters: List<String>? = null)
