/*
 * Pairs a mutable current and previous nullable string, with data-class equality and copy.
 */
package com.obvodor.dartsmind.onlineGame

data class VideoActivator(
  var current: String?,
  var previous: String?)
