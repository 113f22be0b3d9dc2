/*
 * Maps an integer code to one home-screen action, which runs each time this function object is
 * invoked. Codes 0 and 1 wrap codes 7 and 2 in new actions and pass them to
 * fragment.doIfPageActive. The other codes navigate, write shared preferences or raise a global UI
 * flag directly. Several branches check LCUser.currentUser() to choose between a signed-in route
 * and the login route or account dialog.
 */
package app.nav

import android.content.SharedPreferences
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import com.obvodor.dartsmind.HomeFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class HomeFragmentAction(
    private val fragment: HomeFragment,
    private val type: Int
) : () -> Unit
{
    override fun invoke()
    {
        when (type)
        {
            // Code 0 leads to the player-stats action (code 7) and code 1 leads to the
            // friends-list action (code 2). Both go through doIfPageActive rather than running at
            // once.
            0 -> fragment.doIfPageActive(HomeFragmentAction(fragment, 7))
            1 -> fragment.doIfPageActive(HomeFragmentAction(fragment, 2))
            2 -> {
                val lcUser = LCUser.currentUser()
                // With no signed-in user, the login screen opens instead of the friends list.
                if (lcUser == null)
                {
                    fragment.findNavController().navigate(R.id.action_global_login)
                }
                else
                {
                    fragment.findNavController().navigate(R.id.action_global_friendsList)
                }
            }
            3 -> fragment.navigateToDestination(R.string.partyGames)

            4 -> {
                val cachePref: SharedPreferences.Editor = MyApp.sharedPref.edit()
                // Marks the release-notes button as tapped in shared preferences before opening
                // the text screen. The button is then removed from contentLayout and its field is
                // cleared.
                cachePref.apply{ putBoolean("releaseNotesTapped4227", true); apply() }

                fragment.findNavController().navigate(
                    ActionGlobalPureText(
                        fragment.getString(R.string.releaseNotes).uppercase(),
                        "release_notes",
                        null
                    )
                )

                // 移除按钮
                fragment.contentLayout.removeView(fragment.releaseNotesButton)
                fragment.releaseNotesButton = null
            }

            5 -> {
                if (LCUser.currentUser() == null)
                {
                    AppVars.globalUIFlagInfo.value =
                        UIFlagInfo(UIFlag.NeedAccountDialog)
                }
                else
                {
                    // Bluetooth home needs both the objectId and a non-null username. If the
                    // username is null, nothing happens.
                    LCUser.currentUser()?.username?.let { username ->
                        HomeToBluetoothHomeDirections(
                            LCUser.currentUser().objectId,
                            username
                        ).let {
                            fragment.findNavController().navigate(it)
                        }
                    }
                }
            }

            6 -> fragment.navigateToDestination(R.string.x01Games)

            7 -> {
                // Stats open only for a signed-in user and receive that user's objectId as
                // "playerId". Otherwise the login screen opens.
                if (LCUser.currentUser() == null)
                {
                    fragment.findNavController().navigate(R.id.action_global_login)
                }
                else
                {
                    fragment.findNavController().navigate(
                        R.id.action_global_playerStats, bundleOf(Pair("playerId", LCUser.currentUser().objectId))
                    )
                }
            }

            8 -> fragment.navigateToDestination(R.string.practiceGames)

            9 -> fragment.navigateToDestination(R.string.cricketGames)

            else -> {
                // When there is no top message, the action ends with no effect.
                val latestMsg = AppVars.topMessageInfo ?: return

                val prefEditor = MyApp.sharedPref.edit()
                // The key includes the message's first value, so each message's tap is recorded
                // separately.
                prefEditor.putBoolean("topMsgTapped" + latestMsg.first, true)
                prefEditor.apply()

                prefEditor.apply()
                // The message's second value holds a title and an address separated by "|". For
                // "Tips|https…", the title is "Tips" and the address is the part after the bar.
                val title = latestMsg.second.split("|")[0]
                val urlAddress = latestMsg.second.split("|")[1]

                // Only addresses starting with "https" open in the web view. Other addresses leave
                // only the preference write behind.
                if (urlAddress.startsWith("https"))
                {
                    fragment.findNavController().navigate(
                        ActionGlobalWebview(
                            title, urlAddress, false
                        )
                    )
                }
            }
        }
    }
}
