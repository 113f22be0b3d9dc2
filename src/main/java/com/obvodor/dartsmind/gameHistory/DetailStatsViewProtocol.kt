/*
 * Contract that a leg stats view offers for saving and restoring its UI state and exporting an
 * image.
 */
package com.obvodor.dartsmind.gameHistory

interface DetailStatsViewProtocol {
  var sourceLegId: String
  fun getUIState(): DetailStatsViewUIState
  fun tryToSaveImage()
  fun restoreUI(uiState: DetailStatsViewUIState)
}
