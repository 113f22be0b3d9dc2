/*
 * Packs several reset-stats callbacks into one callable, chosen by caseIndex. Case 0 stores a
 * picked target number and posts the confirm flag. Case 1 observes that flag and shows a password
 * or plain confirm dialog, depending on the player type. Case 2 toggles the spinner. Case 1
 * creates new instances with index 3 or 4 as the reset-all dialog callbacks, so the flow runs flag
 * → dialog → case 3 or 4, which clears the flag and resets. Any index other than 0–3 behaves as
 * case 4.
 */
package app.nav

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.InputPasswordToContinueDialog
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import java.util.Locale

class ResetStatsCallbacks(
	private val fragment: ResetStatsFragment,
	private val caseIndex: Int
) : (Any?) -> Unit {

	override fun invoke(p1: Any?) {
		when (caseIndex) {
			0 -> {
				// The payload must be an Int; any other type throws.
				val intValue = p1 as Int
				if (fragment.isPageActive) {
					// targetNumber is set before the flag, because case 1 reads it to build the
					// Practice99 title.
					fragment.viewModel.targetNumber = intValue
					fragment.viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ConfirmResetStatsDialog, GameName.Practice99.value)
				}
			}

			1 -> {
				(p1 as UIFlagInfo?)?.let {
					when (it.flag) {
						UIFlag.ConfirmResetStatsDialog -> {
							fragment.run {
								// info carries the value of a single game to reset; null means
								// resetting all stats.
								if (it.info != null) {
									// game to reset
									val gameToReset = GameName.fromValue(it.info!!)
									// Only SelfUser and SelfLocal get a dialog; any other player
									// type shows nothing.
									val pType = getPlayerTypeById(viewModel.playerId)
									if (pType == PlayerType.SelfUser) {
										// needs to verify password
										val gameName = if (gameToReset == GameName.Practice99) {
											"99 Darts At ".uppercase(Locale.ROOT) + intToDartString(viewModel.targetNumber).uppercase(Locale.ROOT)
										} else {
											// Other games use their value in upper case;
											// Practice99 instead prefixes "99 DARTS AT " to the
											// upper-cased target as a dart string.
											gameToReset.value.uppercase(Locale.ROOT)
										}
										val msg = requireContext().getString(
											R.string.allStatsWillBeDeletedWithoutPlayerName,
											gameName
										)
										val dialog =
											InputPasswordToContinueDialog(
												context = requireContext(),
												title = msg,
												message = getString(
													R.string.inputPasswordToReset
												),
												itemStringArray = listOf(
													getString(R.string.btn_cancel),
													getString(R.string.resetStats)
												),
												ResetStatsCallback(
													this@ResetStatsCallbacks.fragment,
													gameToReset,
													1
												)
											).dialog.apply {
												setOnCancelListener(
													ResetStatsCancelListener(
														this@ResetStatsCallbacks.fragment,
														0
													)
												)
											}
										showDialog(dialog)
									} else if (pType == PlayerType.SelfLocal) {
										// A local player confirms without a password; the second
										// button, index 1, is the destructive reset.
										showDialog(
											AppDialogCreator.normalAlertDialog(
												context = requireContext(),
												itemStringArray = listOf(
													getString(R.string.btn_cancel),
													getString(R.string.resetStats)
												),
												message = getString(
													R.string.allStatsWillBeDeleted,
													gameToReset.value,
													this@ResetStatsCallbacks.fragment.playerName
												),
												title = getString(R.string.resetStats),
												destructiveIndex = 1,
												buttonClickLambda = ResetStatsCallback(
													this@ResetStatsCallbacks.fragment,
													gameToReset,
													0
												)
											)
										)
									}
								} else {
									// reset all stats
									val pType = getPlayerTypeById(viewModel.playerId)
									// The message names the player and is shared by both dialogs
									// below.
									val message = getString(
										R.string.resetAllStatsMessage,
										getPlayerNameById(requireContext(), viewModel.playerId)
									)
									val resetAllTitle = getString(R.string.resetAllStats)
									if (pType == PlayerType.SelfUser) {
										// neds to verify password
										val msg = getString(R.string.inputPasswordToReset) + " " + message
										// The callback is case 3 of this class, which casts its
										// input to the entered password String.
										val dialog = InputPasswordToContinueDialog(
											context = requireContext(),
											title = resetAllTitle,
											message = msg,
											itemStringArray = listOf(
												getString(R.string.btn_cancel),
												getString(R.string.resetAllStats)
											),
											ResetStatsCallbacks(
												this@ResetStatsCallbacks.fragment,
												3
											)
										).dialog.apply {
											setOnCancelListener(
												ResetStatsCancelListener(
													this@ResetStatsCallbacks.fragment,
													1
												)
											)
										}
										showDialog(dialog)
									} else if (pType == PlayerType.SelfLocal) {
										// Case 4 receives the button index: 1 resets, and 0
										// (Cancel) only clears the flag.
										val onResult = ResetStatsCallbacks(
											this@ResetStatsCallbacks.fragment,
											4
										)
										showDialog(
											AppDialogCreator.normalAlertDialog(
												context = requireContext(),
												itemStringArray = listOf(
													getString(R.string.btn_cancel),
													getString(R.string.resetAllStats)
												),
												message = message,
												title = resetAllTitle,
												destructiveIndex = 1,
												buttonClickLambda = onResult
											)
										)
									}
								}
							}
						}

						else -> {
							// none
						}
					}
				}
			}

			// Both null and false remove the spinner; the fragment must be a ZLEmptyNavFragment or
			// the cast throws.
			2 -> {
				// observer for spinner
				if (p1 as Boolean? == true) {
					(fragment as ZLEmptyNavFragment).showSpinner()
				} else {
					(fragment as ZLEmptyNavFragment).removeSpinner()
				}
			}

			3 -> {
				val inputPassword = p1 as String
				// Clearing the flag first means the observer in case 1 gets null and no confirm
				// dialog reopens.
				fragment.viewModel.uiFlagInfo.value = null
				fragment.resetAllUserStats(inputPassword, null, null)
			}

			else -> {
				// 4
				val i = p1 as Int
				fragment.viewModel.uiFlagInfo.value = null
				// Only index 1, the reset button, deletes local stats.
				if (i == 1) {
					fragment.resetAllLocalStats(null, null)
				}
			}
		}
	}

}
