/*
 * Routes broadcast intents to one of four screen objects, picked by an integer id fixed at
 * construction: 0 for the home fragment, 1 for the main activity, 2 for the player-selection
 * fragment and any other value for the upgrade fragment. Each branch casts the stored object to
 * the type its id implies. It then matches the intent action against IntentActionName texts and
 * calls methods or changes view state on that object. Actions a branch does not list are ignored.
 * The creator must pair each id with the matching object, because a mismatch makes the cast throw
 * ClassCastException inside onReceive.
 */
package app.nav

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.HomeFragment
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.SelectPlayerFragment
import com.obvodor.dartsmind.UpgradeToProFragment
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.lobby.FloatingCircle
import com.obvodor.dartsmind.lobby.FloatingCircleUIMode
import com.obvodor.dartsmind.lobby.lobbyManager

/**
 * fragment is typed Any so that one receiver class can serve both an activity and several
 * fragments; broadcasterId decides both the cast and which actions are handled.
 */
class FragmentBroadcastReceiver(val fragment: Any, val broadcasterId: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (broadcasterId) {
            // On the home screen only the top-message action and the focus-timer action have an
            // effect.
            0 -> {
                (fragment as HomeFragment).run {
                    val action = intent.action
                    when (action) {
                        IntentActionName.TopMsgBroadcast.text -> {
                            showTopMessage()
                        }
                        IntentActionName.FocusRemainingTimeUpdatedBroadcast.text -> {
                            updateFocusTimer()
                        }
                    }
                }
            }

            1 -> {
                (fragment as MainActivity).run {

                    // Falls back to lobbyManager.lobbyRoomTTL when the intent carries no "ttl"
                    // extra.
                    fun getTTLFromIntent(intent0: Intent): Double {
                        return intent0.getDoubleExtra("ttl", lobbyManager.lobbyRoomTTL)
                    }

                    // A missing "isMiniMode" extra defaults to true, so the circle opens in
                    // MiniMode unless the sender explicitly passes false.
                    fun getFloatingCircleUIModeFromIntent(intent0: Intent): FloatingCircleUIMode {
                        return if (intent0.getBooleanExtra("isMiniMode", true)) FloatingCircleUIMode.MiniMode else FloatingCircleUIMode.LargeMode
                    }

                    val action = intent.action
                    when (action) {
                        IntentActionName.ShowFloatingCircleBroadcast.text -> {
                            // Both the redisKey and redisValue extras must be present; if either
                            // is null the action is dropped without showing a circle.
                            intent.getStringExtra("redisKey")?.let { redisKey ->
                                intent.getStringExtra("redisValue")?.let { redisValue ->
                                    val circle = FloatingCircle(this, redisKey, redisValue, getTTLFromIntent(intent))
                                    // The circle is built with this, which inside run is the
                                    // MainActivity.
                                    circle.showCircle(getFloatingCircleUIModeFromIntent(intent), null, false)
                                }
                            }
                        }
                        // The same two extras are required here; if either is missing, nothing is
                        // navigated.
                        IntentActionName.ToJoinGameFragmentBroadcast.text -> {
                            intent.getStringExtra("redisKey")?.let { redisKey ->
                                intent.getStringExtra("redisValue")?.let { redisValue ->
                                    navHostFragment?.run {
                                        findNavController()?.run {
                                            navigate(JoinLobbyGameAction(redisKey, redisValue))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            2 -> {
                (fragment as SelectPlayerFragment).run {
                    val action = intent.action
                    when (action) {
                        IntentActionName.NeedLoginBroadcast.text -> {
                            findNavController().navigate(R.id.action_global_login)
                        }

                        IntentActionName.SettingUpdatedBroadcast.text -> {
                            refreshGameButtons()
                        }

                        IntentActionName.BotLevelUpdatedBroadcast.text -> {
                            updateSelfBotLevel()
                        }
                        // Closing the photo sheet dialog clears the view model's current UI flag.
                        IntentActionName.ChangePhotoSheetDialogRemovedBroadcast.text -> {
                            viewModel.uiFlagInfo.value = null
                        }

                        IntentActionName.AvatarImageDataUpdatedBroadcast.text -> {
                            // Because run and let are inline, this return leaves onReceive
                            // entirely, so a missing playerId ends handling.
                            val playerId = intent.getStringExtra("playerId") ?: return
                            // Only the self user's avatar is refreshed: the selector's copy and
                            // the first on-screen draggable avatar with the same id, since find
                            // stops at the first match.
                            if (getPlayerTypeById(playerId) == PlayerType.SelfUser) {
                                playerSelectorView.getAvatarById(playerId).update()
                                draggableView.onScreenAvatars.find { it.innerPlayerId == playerId }?.update()
                            }
                        }
                        // The login, avatar, username and pro-activation actions all lead to the
                        // same refreshPlayerViews call.
                        IntentActionName.DidLoginBroadcast.text -> {
                            refreshPlayerViews()
                        }
                        IntentActionName.LocalPlayerCustomAvatarChangedBroadcast.text -> {
                            refreshPlayerViews()
                        }
                        IntentActionName.UsernameChangedBroadcast.text -> {
                            refreshPlayerViews()
                        }
                        IntentActionName.ProActivatedBroadcast.text -> {
                            refreshPlayerViews()
                        }
                        IntentActionName.ShouldSetAsBasicBroadcast.text -> {
                            // Game buttons are refreshed before player views.
                            refreshGameButtons()
                            refreshPlayerViews()
                        }
                    }
                }
            }

            else -> {
                (fragment as UpgradeToProFragment).run {
                    val action = intent.action

                    when (action) {
                        IntentActionName.ProActivatedBroadcast.text -> {
                            // The screen switches to its already-pro state: the label is shown,
                            // and the purchase and restore controls are set to GONE so they take
                            // no layout space. After that, GameSettings enables the caller and
                            // checkout guide.
                            alreadyProLabel.visibility = View.VISIBLE
                            purchaseSection.visibility = View.GONE
                            restoreButton.visibility = View.GONE
                            GameSettings.activateCallerAndCheckoutGuide()
                        }
                        IntentActionName.SubsSkuListFetched.text -> {
                            refreshPurchaseState()
                        }
                        // Both finish actions only hide the processing mask; the outcome of the
                        // purchase or restore is not read here.
                        IntentActionName.PurchaseProcessFinishedBroadcast.text,
                        IntentActionName.RestoreProcessFinishedBroadcast.text -> {
                            if (listOf(
                                    IntentActionName.PurchaseProcessFinishedBroadcast.text,
                                    IntentActionName.RestoreProcessFinishedBroadcast.text
                                ).contains(intent.action)
                            ) {

                                viewModel.showProcessingMask.value = false
                            }
                        }
                    }
                }
            }
        }
    }
}
