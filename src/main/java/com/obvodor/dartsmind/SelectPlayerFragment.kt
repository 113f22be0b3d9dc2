package com.obvodor.dartsmind

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.nav.GamePlayersViewModel
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.setPaddingWithNavRatio
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage
import com.obvodor.dartsmind.views.DraggableAvatarDelegate
import com.obvodor.dartsmind.views.DraggableAvatarView
import com.obvodor.dartsmind.views.GameSettingButton
import com.obvodor.dartsmind.views.PlayerSelectorView
import com.obvodor.dartsmind.views.StartGameButton
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import java.lang.ref.WeakReference

class SelectPlayerFragment: ZLEmptyNavFragment(), DraggableAvatarDelegate {

    private lateinit var draggableView: DraggableAvatarView
    private lateinit var playerSelectorView: PlayerSelectorView
    lateinit var actionButton: StartGameButton
    private var gameSettingButton: GameSettingButton? = null
    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * The ViewModel is scoped to the activity. gameName, colors, checkedPlayerIds and handicaps
     * are therefore shared with other fragments in the same activity, and they outlive this
     * fragment's view. That is why the selection is restored from it when the view is recreated.
     */
    private val viewModel: GamePlayersViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { defaultViewModelProviderFactory },
    )

    private val blurPageTag: String = "blurPageTag"

    /**
     * The selector is disabled while an avatar is being long-pressed, so taps on the list cannot
     * toggle players during the drag. avatarLongPressFinished re-enables it.
     */
    override fun avatarLongPressInProgress() {
        playerSelectorView.makeEnable(enable = false)
    }

    override fun avatarLongPressFinished() {
        playerSelectorView.makeEnable(enable = true)
    }

    /**
     * Back first closes the settings overlay if one was added to mainLayout with blurPageTag. Only
     * when no overlay is present does it pop the navigation stack.
     */
    override fun popBackIfCan() {
        if (mainLayout.findViewWithTag<View>(blurPageTag) != null) {
            val gameSettingPage = mainLayout.findViewWithTag<View>(blurPageTag) as GameSettingsPage
            gameSettingPage.tryToDismiss()
        } else
            findNavController().popBackStack()
    }

    /**
     * Opens settings for the tapped player, passing this screen's game and colors, and only while
     * the page is active.
     */
    override fun onScreenAvatarTapped(playerId: String) {
        doIfPageActive {
            val vc = PlayerSettingFragment(BundleInfo(
                playerId = playerId,
                gameName = viewModel.gameName,
                backgroundColor = viewModel.backgroundColor,
                contentColor = viewModel.contentColor,
                textColor = viewModel.textColor,
            ))
            val trans = FragmentTransitionBundle(fragment = vc)
            myNavigate(R.id.action_part_icon, trans)
        }
    }

    /**
     * The player order for the game comes from here: checkedPlayerIds is rebuilt from the
     * on-screen avatars in the order the draggable view returns them, and the start button walks
     * that list in the same order. The button, UI flag, bot label and handicap refreshes that
     * follow all read the new list, so it must be assigned first.
     */
    override fun onScreenAvatarUpdated() {
        viewModel.checkedPlayerIds = draggableView.getOnScreenAvatars().map { it.playerId }.toMutableList()
        actionButton.updateAppearance(viewModel.gameName, viewModel.checkedPlayerIds)
        viewModel.updateUIFlag()
        updateSelfBotLevel()
        checkHandicapAndDisplayIfNeed()
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        // A bottom inset that is non-zero but smaller than AppVars.dotNavH gets 12dp less bottom
        // padding. A zero inset, or one at or above dotNavH, gets the full ZLDevice.uiInsetB. The
        // top padding is always 0.
        if (insets.bottom != 0 && insets.bottom < AppVars.dotNavH) {
            contentLayout.setPadding(
                ZLDevice.uiInsetL,
                0,
                ZLDevice.uiInsetR,
                ZLDevice.uiInsetB - dpToPxS(12),
            )
        } else
            contentLayout.setPadding(
                ZLDevice.uiInsetL,
                0,
                ZLDevice.uiInsetR,
                ZLDevice.uiInsetB,
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainLayout.setBackgroundColor(viewModel.backgroundColor)

        // Party games get a full-screen picture inserted at index 0 of mainLayout, so it is drawn
        // behind everything else. It is slightly transparent over the background color set above.
        if (GameType.partyTypes.contains(viewModel.gameName)) {
            val featureImageView = ImageView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                id = View.generateViewId()
                setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.colorful,
                        requireContext().theme
                    )
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                alpha = 0.85f
            } // end of imageView
            mainLayout.addView(featureImageView, 0)
        }

        val gameNameString = GameSettings.getGameNameString(viewModel.gameName, null, VsType.AtLocal)
        // NoScoreCricket always shows its full name. Other games use the abbreviated name only on
        // a phone in portrait. Every title is uppercased.
        navBar.setTitle(if (viewModel.gameName == GameName.NoScoreCricket)
            gameNameString.uppercase()
        else if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT
            && !ZLDevice.isPadSize())
            GameSettings.getAbbrGameNameString(viewModel.gameName, null, VsType.AtLocal).uppercase()
        else
            gameNameString.uppercase())

        // The settings button appears only when the game has a non-empty settings string.
        // Otherwise a rules button takes the nav bar slot and gameSettingButton stays null.
        if (GameSettings.getSettingString(requireContext(), viewModel.gameName, null, true, true).isNotEmpty()) {
            gameSettingButton = GameSettingButton(
                requireContext(),
                viewModel.backgroundColor,
                navRatio,
                true
            ).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    dpToPxS(28, navRatio)
                )
                id = View.generateViewId()
                updateText(viewModel.gameName)
            }
            navBar.setRightButton(gameSettingButton!!, fixedAlphaRipple = true) {
                doIfPageActive {
                    val vc = GameSettingsPage(
                        gameName = viewModel.gameName,
                        backgroundColor = viewModel.backgroundColor,
                        navRatio = AppVars.normalNavRatio
                    )
                    // The tag is how popBackIfCan finds this overlay, so it has to match
                    // blurPageTag.
                    vc.tag = blurPageTag

                    mainLayout.addView(vc)
                }
            }
        } else {
            val rulesButton = ZLButton(requireContext(), ZLButtonSize.Small, navRatio).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    recommendedH,
                )
                id = View.generateViewId()
                rippleColor = ZLColor.grayRipple_deep
                bgColor = ZLColor.blackDeep.withAlpha(.7f)
                textView.setTextColor(Color.WHITE)
                textView.text = context.getString(R.string.dartsRules).uppercase()
                textView.setFixedFontSize(16f, navRatio)
                textView.setPaddingWithNavRatio(12, dpToPxS(12, navRatio), dpToPx(1), 0)
                // Setting the radius equal to the height gives the button fully rounded ends.
                radius = recommendedH
            }

            navBar.setRightButton(rulesButton, fixedAlphaRipple = true) {
                doIfPageActive {
                    val wvc = WebViewContainerClass(StringNameManager.getFailureRuleUrl(viewModel.gameName))
                    val trans = FragmentTransitionBundle(fragment = wvc)
                    myNavigate(R.id.action_part_icon, trans)
                }
            }

        } // end of rules part

        actionButton = StartGameButton(
            context = requireContext(),
            backgroundColor = viewModel.backgroundColor,
            contentColor = viewModel.contentColor,
            textColor = viewModel.textColor,
        ).apply {
            // A width of 0 means match constraints, so the button spans between the left and right
            // connections made below, 12dp from each edge.
            layoutParams = ConstraintLayout.LayoutParams(
                0,
                dpToPxS(48),
            )
            id = View.generateViewId()
            updateAppearance(viewModel.gameName, viewModel.checkedPlayerIds)
            matchInfoView.updateMatchText(GameSettings.getMatchMode(viewModel.gameName))
            // The page is built from checkedPlayerIds as they are when the button is tapped. Each
            // id must resolve in dataHolder, or the !! throws. yourPlayerInfo is the first Local
            // player in that order, and it stays null when no local player is checked.
            setOnClickListener {
                doIfPageActive {
                    val playerInfos: MutableList<PlayerInfo> = mutableListOf()
                    var yourPlayerInfo: PlayerInfo? = null
                    for (id in viewModel.checkedPlayerIds) {
                        val playerInfo = dataHolder.getPlayerInfoAtMain(id)!!
                        if (yourPlayerInfo == null && playerInfo.playerType == PlayerType.Local)
                            yourPlayerInfo = playerInfo
                        playerInfos.add(playerInfo)
                    } // end of for

                    // The first matching set wins, so the order of these checks matters. Cricket
                    // types that are also in lessGamesScoredType are kept out here so they reach
                    // the lessGamesScoredType branch below. A name in none of the sets only shows
                    // the not-implemented toast.
                    val vc = if (GameType.scoringTypes.contains(viewModel.gameName))
                        DartsPage(BundleInfo(
                            playerInfo = yourPlayerInfo,
                            gameName = viewModel.gameName,
                            playerInfos = playerInfos,
                            backgroundColor = viewModel.backgroundColor,
                            contentColor = viewModel.contentColor,
                            textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                            navBarColor = viewModel.backgroundColor,
                        ))
                    else if (GameType.cricketTypes.contains(viewModel.gameName) && !GameType.lessGamesScoredType.contains(viewModel.gameName))
                        CricketPage(BundleInfo(
                            playerInfo = yourPlayerInfo,
                            gameName = viewModel.gameName,
                            playerInfos = playerInfos,
                            backgroundColor = viewModel.backgroundColor,
                            contentColor = viewModel.contentColor,
                            textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                            navBarColor = viewModel.backgroundColor,
                        ))
                    else if (GameType.lineUpTypes.contains(viewModel.gameName))
                        LineUpDartPage(BundleInfo(
                            playerInfo = yourPlayerInfo,
                            gameName = viewModel.gameName,
                            playerInfos = playerInfos,
                            backgroundColor = viewModel.backgroundColor,
                            contentColor = viewModel.contentColor,
                            textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                            navBarColor = viewModel.backgroundColor,
                        ))
                    else if (GameType.poolsTypes.contains(viewModel.gameName))
                        PoolsDartPage(BundleInfo(
                            playerInfo = yourPlayerInfo,
                            gameName = viewModel.gameName,
                            playerInfos = playerInfos,
                            backgroundColor = viewModel.backgroundColor,
                            contentColor = viewModel.contentColor,
                            textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                            navBarColor = viewModel.backgroundColor,
                        ))
                    else if (GameType.lessGamesScoredType.contains(viewModel.gameName)) {
                        // This branch opens its page itself, with the same top-bar and bottom-nav
                        // flags as the shared call at the end. A name in lessGamesScoredType
                        // without a case here gets the toast instead of a page.
                        val vc2: Fragment? =
                            when (viewModel.gameName) {
                                GameName.Shanghai -> ShanghaiPage(BundleInfo(
                                    playerInfo = yourPlayerInfo,
                                    gameName = viewModel.gameName,
                                    playerInfos = playerInfos,
                                    backgroundColor = viewModel.backgroundColor,
                                    contentColor = viewModel.contentColor,
                                    textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                    navBarColor = viewModel.backgroundColor,
                                ))
                                GameName.Golf -> GolfPage(BundleInfo(
                                    playerInfo = yourPlayerInfo,
                                    gameName = viewModel.gameName,
                                    playerInfos = playerInfos,
                                    backgroundColor = viewModel.backgroundColor,
                                    contentColor = viewModel.contentColor,
                                    textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                    navBarColor = viewModel.backgroundColor,
                                ))
                                GameName.ATC -> ATCPage(BundleInfo(
                                    playerInfo = yourPlayerInfo,
                                    gameName = viewModel.gameName,
                                    playerInfos = playerInfos,
                                    backgroundColor = viewModel.backgroundColor,
                                    contentColor = viewModel.contentColor,
                                    textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                    navBarColor = viewModel.backgroundColor,
                                ))
                                GameName.DoubleGolf -> DoubleGolfPage(BundleInfo(
                                    playerInfo = yourPlayerInfo,
                                    gameName = viewModel.gameName,
                                    playerInfos = playerInfos,
                                    backgroundColor = viewModel.backgroundColor,
                                    contentColor = viewModel.contentColor,
                                    textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                    navBarColor = viewModel.backgroundColor,
                                ))
                                GameName.Golf12 -> Golf12Page(BundleInfo(
                                    playerInfo = yourPlayerInfo,
                                    gameName = viewModel.gameName,
                                    playerInfos = playerInfos,
                                    backgroundColor = viewModel.backgroundColor,
                                    contentColor = viewModel.contentColor,
                                    textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                    navBarColor = viewModel.backgroundColor,
                                ))
                                GameName.Baseball -> BaseballPage(BundleInfo(
                                    playerInfo = yourPlayerInfo,
                                    gameName = viewModel.gameName,
                                    playerInfos = playerInfos,
                                    backgroundColor = viewModel.backgroundColor,
                                    contentColor = viewModel.contentColor,
                                    textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                    navBarColor = viewModel.backgroundColor,
                                ))
                                else -> null
                            }

                        if (vc2 != null)
                            myNavigate(
                                R.id.action_part_icon, FragmentTransitionBundle(
                                    fragment = vc2,
                                    keepTopBar = true,
                                    keepBottomNav = true,
                                )
                            )
                        else
                            toastNeedImplemented()
                    } else if (GameType.elimTypes.contains(viewModel.gameName)) {
                        when (viewModel.gameName) {
                            GameName.Eliminations -> DoubleEliminatedPage(BundleInfo(
                                playerInfo = yourPlayerInfo,
                                gameName = viewModel.gameName,
                                playerInfos = playerInfos,
                                backgroundColor = viewModel.backgroundColor,
                                contentColor = viewModel.contentColor,
                                textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                navBarColor = viewModel.backgroundColor,
                            ))
                            GameName.Halve -> HalveItPage(BundleInfo(
                                playerInfo = yourPlayerInfo,
                                gameName = viewModel.gameName,
                                playerInfos = playerInfos,
                                backgroundColor = viewModel.backgroundColor,
                                contentColor = viewModel.contentColor,
                                textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                navBarColor = viewModel.backgroundColor,
                            ))
                            else -> DrawKillerPage(BundleInfo(
                                playerInfo = yourPlayerInfo,
                                gameName = viewModel.gameName,
                                playerInfos = playerInfos,
                                backgroundColor = viewModel.backgroundColor,
                                contentColor = viewModel.contentColor,
                                textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                navBarColor = viewModel.backgroundColor,
                            ))
                        }

                    } else if (GameType.bullsEyeTypes.contains(viewModel.gameName)) {
                        when (viewModel.gameName) {
                            GameName.BermudaTriangle -> BermudaTrianglePage(BundleInfo(
                                playerInfo = yourPlayerInfo,
                                gameName = viewModel.gameName,
                                playerInfos = playerInfos,
                                backgroundColor = viewModel.backgroundColor,
                                contentColor = viewModel.contentColor,
                                textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                navBarColor = viewModel.backgroundColor,
                            ))
                            else -> BullsEyePage(BundleInfo(
                                playerInfo = yourPlayerInfo,
                                gameName = viewModel.gameName,
                                playerInfos = playerInfos,
                                backgroundColor = viewModel.backgroundColor,
                                contentColor = viewModel.contentColor,
                                textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                navBarColor = viewModel.backgroundColor,
                            ))
                        }

                    } else if (GameType.hareAndHoundTypes.contains(viewModel.gameName)) {
                        when (viewModel.gameName) {
                            GameName.HareAndHound -> HAHPage(BundleInfo(
                                playerInfo = yourPlayerInfo,
                                gameName = viewModel.gameName,
                                playerInfos = playerInfos,
                                backgroundColor = viewModel.backgroundColor,
                                contentColor = viewModel.contentColor,
                                textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                navBarColor = viewModel.backgroundColor,
                            ))
                            GameName.Ram -> RamPage(BundleInfo(
                                playerInfo = yourPlayerInfo,
                                gameName = viewModel.gameName,
                                playerInfos = playerInfos,
                                backgroundColor = viewModel.backgroundColor,
                                contentColor = viewModel.contentColor,
                                textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                navBarColor = viewModel.backgroundColor,
                            ))
                            else -> GridIronPage(BundleInfo(
                                playerInfo = yourPlayerInfo,
                                gameName = viewModel.gameName,
                                playerInfos = playerInfos,
                                backgroundColor = viewModel.backgroundColor,
                                contentColor = viewModel.contentColor,
                                textColor = ZLColor.invertWhiteBlack(viewModel.backgroundColor).withAlpha(0.92f),
                                navBarColor = viewModel.backgroundColor,
                            ))
                        }


                    } else
                        toastNeedImplemented()

                    // branches that built a page still have to open it
                    if (vc is Fragment)
                        // Only a Fragment result is opened here. The lessGamesScoredType branch
                        // has already navigated or shown the toast.
                        myNavigate(
                            R.id.action_part_icon, FragmentTransitionBundle(
                                fragment = vc,
                                keepTopBar = true,
                                keepBottomNav = true,
                            )
                        )
                } // end of doIfPageActive
            } // end of on click listener
        } // end of button
        // Tapping the match info opens the same settings overlay as the nav bar button. When the
        // rules button is shown instead, gameSettingButton is null and the tap does nothing.
        actionButton.matchInfoView.setOnClickListener {
            gameSettingButton?.performClick()
        }

        contentLayout.addView(actionButton)

        playerSelectorView = PlayerSelectorView(
            requireContext(),
            viewModel.gameName,
            viewModel.backgroundColor,
            viewModel.contentColor,
            viewModel.textColor,
        )
        playerSelectorView.setDefaultCheck(viewModel.checkedPlayerIds)
        // Reports the opposite of the avatar's current isChecked to the draggable view as the new
        // checked state.
        playerSelectorView.setAvatarToggleLambda {
            draggableView.draggableAvatarStatusUpdated(
                playerId = it.playerId,
                playerName = it.getPlayerName(),
                isChecked = !it.isChecked,
            )
        }
        contentLayout.addView(playerSelectorView)

        // The set is cloned only after the button and selector have been added, so their generated
        // ids exist in contentLayout. The button sits 12dp from the left, right and bottom edges.
        // The selector shares the button's left and right edges and sits 6dp above it.
        val constraintSet = ConstraintSet()
        constraintSet.clone(contentLayout)

        constraintSet.connect(
            actionButton.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT,
            dpToPxS(12)
        )
        constraintSet.connect(
            actionButton.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT,
            dpToPxS(12)
        )
        constraintSet.connect(
            actionButton.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM,
            dpToPxS(12)
        )

        constraintSet.connect(
            playerSelectorView.id,
            ConstraintSet.LEFT,
            actionButton.id,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            playerSelectorView.id,
            ConstraintSet.RIGHT,
            actionButton.id,
            ConstraintSet.RIGHT
        )
        constraintSet.connect(
            playerSelectorView.id,
            ConstraintSet.BOTTOM,
            actionButton.id,
            ConstraintSet.TOP,
            dpToPxS(6)
        )

        constraintSet.applyTo(contentLayout)


        // The draggable view is added at index 0 and fills the layout. It lies beneath the
        // selector and button, which were added earlier and positioned by the constraints above.
        draggableView = DraggableAvatarView(
            requireContext(),
            viewModel.contentColor,
            viewModel.textColor,
            false,
            false,
            264,
            186
        ).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
        }
        // The delegate is held weakly, so the view does not keep this fragment alive.
        draggableView.setDraggableAvatarDelegate(WeakReference(this))

        contentLayout.addView(draggableView, 0)
        // Restores the on-screen avatars from the selection kept in the ViewModel. This has to
        // happen after the delegate is set and before the handicap check below reads the avatars.
        draggableView.addDefaultPlayers(viewModel.checkedPlayerIds, emptyList())

        checkHandicapAndDisplayIfNeed()

        if (GameType.handicapTypes.contains(viewModel.gameName))
            checkHandicapAndDisplayIfNeed()

        // Observing with viewLifecycleOwner stops the updates when this view is destroyed, while
        // the activity-scoped ViewModel lives on.
        viewModel.getUiFlagInfo().observe(viewLifecycleOwner) {
            updateSelfBotLevel()

            playerSelectorView.updateUI()
            draggableView.updateName()

            gameSettingButton?.updateText(viewModel.gameName)
            actionButton.updateAppearance(viewModel.gameName, viewModel.checkedPlayerIds)
        }

        // One receiver handles every action registered below and always refreshes the selector and
        // avatar names, whatever the intent carries. Adding an action means adding a filter, not
        // another receiver.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                playerSelectorView.updateUI()
                draggableView.updateName()
            }
        } // end of broadcast

        // Each filter is registered as not exported, so only broadcasts from inside the app reach
        // it. All ten registrations share the same receiver object, so a single unregister in
        // onDestroyView removes every filter.
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.NeedLoginBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.ChangePhotoSheetDialogRemovedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.AvatarImageDataUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.SettingUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.BotLevelUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.DidLoginBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.LocalPlayerCustomAvatarChangedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.UsernameChangedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.ProActivatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(),
            broadcastReceiver,
            IntentFilter(IntentActionName.ShouldSetAsBasicBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Applies the current device insets once, so the padding is set before any later insets
        // change arrives.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    /**
     * The selector's toggle lambda is cleared here, so it no longer points at the destroyed
     * draggable view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        playerSelectorView.clearLambda()
        // This is paired with the registrations in onViewCreated. Both run once per view, so
        // moving either one to another lifecycle callback would leak the receiver or unregister it
        // twice.
        broadcastReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
    }

    /**
     * Only the first SelfBot avatar on screen gets its level label updated. Nothing happens when
     * there is none.
     */
    fun updateSelfBotLevel() {
        val selfBotPlayer = draggableView.getOnScreenAvatars().find { it.playerType == PlayerType.SelfBot }
        selfBotPlayer?.updateBotLevelLabel(GameSettings.getBotLevel(viewModel.gameName))
    }

    /**
     * For x01 games, each on-screen avatar shows its handicap against the game's initial score.
     * The handicap is null for a player with no entry in handicaps. In any other game, every
     * avatar's handicap display is removed.
     */
    fun checkHandicapAndDisplayIfNeed() {
        if (viewModel.gameName in GameType.x01Types) {
            for (avatar in draggableView.getOnScreenAvatars()) {
                val handicap = viewModel.handicaps[avatar.playerId]
                avatar.displayHandicap(GameSettings.getInitialScore(viewModel.gameName, null, VsType.AtLocal), handicap)
            }
        } else {
            // reset the handicap
            for (avatar in draggableView.getOnScreenAvatars()) {
                avatar.removeHandicap()
            }
        }
    }

} // end of fragment
