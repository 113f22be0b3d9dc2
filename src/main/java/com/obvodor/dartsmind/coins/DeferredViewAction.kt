/*
 * Packs a target object, an integer argument and a selector code into a no-argument callable, so
 * an action can be stored now and run later. When invoked, the selector picks one branch. Codes 0
 * to 8 cast the target to a particular type and pass the argument to a static handler on that
 * type, returning whatever it returns. Code 9, code 10 and every other value run navigation or
 * scrolling inline and return Unit. Each branch casts without checking, so a target that does not
 * match its code throws ClassCastException when invoked, not when constructed.
 */
package com.obvodor.dartsmind.coins

import androidx.navigation.fragment.findNavController

import cn.leancloud.LCUser

import app.nav.LocalPlayersToPlayerStatsDirections

import com.obvodor.dartsmind.HomeFragment
import com.obvodor.dartsmind.LocalPlayersFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.SelectGameFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.friends.CreateAdapterItemHandler
import com.obvodor.dartsmind.friends.SearchUserFragment
import com.obvodor.dartsmind.gameHistory.DetailMatchStatsView
import com.obvodor.dartsmind.gameHistory.DetailStatsView
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gamePage.GameFragment
import com.obvodor.dartsmind.onlineGame.IMManager
import com.obvodor.dartsmind.onlineGame.OnlineGameManager
import com.obvodor.dartsmind.views.HammerWildSelectView
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLPopMenu

// Runs the UI action selected by [type] on [viewControl], passing [param].
class DeferredViewAction(
  val viewControl: Any,
  val param: Int,
  val type: Int,
) : Function0<Any> {
  /**
   * Takes the argument first and reorders it into the primary constructor; the fragment must still
   * be of the type that the code in type expects.
   */
  constructor(param: Int, fragment: ZLEmptyNavFragment, type: Int) : this(fragment, param, type)

  /**
   * Returns Any so the handlers' results and Unit can share one Function0 signature.
   */
  override operator fun invoke(): Any {
    when (type) {
      0 -> return BuyCoinsFragment.onCoinItemTapped(viewControl as BuyCoinsFragment, param)

      1 -> return CreateAdapterItemHandler.onItemTapped(viewControl as SearchUserFragment, param)

      2 -> return DetailMatchStatsView.tryParseSegmentIndex(viewControl as
          DetailMatchStatsView, param)

      3 -> return DetailStatsView.loadImageAndExport(viewControl as DetailStatsView, param)

      4 -> return GameFragment.promptDartsVisionPageChoice(viewControl as GameFragment, param)

      5 -> return IMManager.dispatchPendingDartIMs(viewControl as IMManager, param)

      6 -> return OnlineGameManager.processRequestsWithoutAcceptance(viewControl as
          OnlineGameManager, param)

      7 -> return HammerWildSelectView.selectButtonAndNotify(viewControl as HammerWildSelectView, param)

      8 -> return ZLPopMenu.dismissCurrentMenu(viewControl as ZLPopMenu, param)

      // Without a logged-in user, this posts a NeedAccountDialog flag to the global LiveData and
      // does not navigate; with one, param 4 opens the lobby and any other value opens the online
      // arena.
      9 -> {
        viewControl as HomeFragment
        if (LCUser.currentUser() == null) {
          AppVars.globalUIFlagInfo.value =
              UIFlagInfo(UIFlag.NeedAccountDialog)
        } else {
          if (param == 4)
            viewControl.findNavController().navigate(R.id.action_global_lobby) else
              viewControl.findNavController().navigate(R.id.action_global_onlineArena)
        }
        return Unit
      }

      10 -> {
        viewControl as LocalPlayersFragment
        // Navigates only while the local players screen is current; if mainActivity is null the
        // comparison is false and nothing happens.
        if ((MyApp.mainActivity?.getCurrentDestinationId()) == R.id.localPlayers_destination) {
          // A zero-based index becomes a one-based id: param 2 gives "localPlayer_3".
          val id = "localPlayer_${param + 1}"
          viewControl.findNavController().navigate(LocalPlayersToPlayerStatsDirections(id))
        }
        return Unit
      }

      else -> {
        // Any code not matched above, negatives included, is treated as SelectGameFragment; param
        // 1 scrolls vertically to selectedPosition and any other value scrolls horizontally.
        viewControl as SelectGameFragment
        if (param == 1)
          viewControl.scrollView.scrollTo(0, viewControl.viewModel.selectedPosition) else
            viewControl.scrollView.scrollTo(viewControl.viewModel.selectedPosition, 0)
        return Unit
      }
    }
  }
}
