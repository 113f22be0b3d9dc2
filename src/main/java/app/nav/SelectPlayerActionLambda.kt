/*
 * Runs the SelectPlayerFragment callback picked by caseIndex: clearing the UI flag, opening the
 * rules page, making a game view-model factory, showing game settings, or starting a local game.
 * Cases 2, 4 and 5 act only while the page is active and call stopPageShortly first. Only case 3
 * returns something other than Unit.
 */
package app.nav

import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import com.obvodor.dartsmind.SelectPlayerFragment
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.getMySerializable
import kotlin.jvm.functions.Function0

/**
 * SelectPlayerFragment中按caseIndex区分的各个回调
 */
class SelectPlayerActionLambda(private val fragment : SelectPlayerFragment, private val caseIndex : Int) : Function0<Any>
{
	override fun invoke() : Any
	{
		when (caseIndex)
		{
		/**
		 * 清除界面标志
		 */
		0, 1 -> fragment.viewModel.uiFlagInfo.value = null
		2, 5                       ->
		{
			if (fragment.isPageActive)
			{
				fragment.stopPageShortly()
				val direction=FragmentDirectionDartsRule(fragment.viewModel.gameName)
				fragment.findNavController().navigate(direction)
			}
		}
		// Reads gameName back from the fragment arguments; the cast to non-null GameName fails if
		// it is missing.
		3                          -> return GameViewModelFactory(getMySerializable(fragment.arguments, "gameName", GameName::class.java) as GameName)
		4                          ->
		{
			if (fragment.isPageActive)
			{
				fragment.stopPageShortly()
				// The flag is only replaced when it is not already GameSettingsPage, so a repeat
				// call leaves the LiveData untouched.
				if ((fragment.viewModel.uiFlagInfo.value as UIFlagInfo?)?.flag != UIFlag.GameSettingsPage) fragment.viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.GameSettingsPage, "0")
			}
		}
		else                       ->
		{
			// Handicaps line up with playerIds by index; a player without a handicap entry gets an
			// empty string.
			val allHandicapInfo        =                      fragment.viewModel.playerIds.map ()          { "${          fragment.viewModel.handicaps[          it]               ?: ""}" }
			// selfGeneralId becomes the logged-in user's id only when a user exists; any dartBot_
			// id is rebuilt with the game's bot level, e.g. dartBot_ plus getBotLevel's result.
			val toBeUsedPlayerIdOrKeys =                          fragment.viewModel.playerIds.map      { it ->                 //转换为真实的玩家id
				if (LCUser.currentUser() != null && it == "selfGeneralId") //替换为当前用户的id
					LCUser.currentUser()!!.objectId
				else if (it.startsWith("dartBot_")) "dartBot_${          GameSettings.getBotLevel(fragment.viewModel.gameName)}"
				else it
			}
			// With fewer ids than playerCount nothing happens and Unit is returned.
			if (toBeUsedPlayerIdOrKeys.size >= fragment.viewModel.playerCount)
			{
				val toBeUsedPlayerNames =toBeUsedPlayerIdOrKeys.map { it ->                 //ui层需要用到的参数
					getPlayerNameById(fragment.requireContext(), it)
				}
				// Id, name and handicap arrays stay in the same player order for the game screen.
				val direction           =FragmentDirectionGame(fragment.viewModel.gameName, toBeUsedPlayerIdOrKeys.toTypedArray(), toBeUsedPlayerNames.toTypedArray(), allHandicapInfo.toTypedArray(), null, VsType.AtLocal, null)
				fragment.findNavController().navigate(direction)
			}
		}
		}
		return Unit
	}
}
