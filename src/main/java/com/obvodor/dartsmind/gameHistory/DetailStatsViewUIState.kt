/*
 * Snapshot of a stats view's leg id, segIndex and saved list state, compared on restore.
 */
package com.obvodor.dartsmind.gameHistory

import android.os.Parcelable

data class DetailStatsViewUIState(
  val legId: String,
  val segIndex: Int?,
  val parcelable: Parcelable?
)
