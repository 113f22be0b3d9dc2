package com.obvodor.dartsmind.gamePage

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.SelfVideoConnectionView
import com.obvodor.dartsmind.appSupport.addTopLine
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.VisionButtonSection
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.gameLogic.CanInputWholeRoundInterface
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardCricket
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.ZLHorizontalScrollView
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * Game screen. The view tree is built once per fragment instance and then reused, so every
 * lateinit section below is set during the first onCreateView call.
 */
class GameFragment : ZLFragment(),
    GameLogicDelegate,
    OnlineGameManagerDelegate,
    VirtualBoardDelegate,
    LegCompletedPageDelegate,
    ManuallySelectZoneDelegate,
    AgoraManagerDelegate,
    ZLVideoCaptureDelegate,
    DartsVisionVideoDelegate,
    DVMindDelegate{
    /**
     * Becomes true only after the whole tree, including the optional sections, has been built and
     * constrained.
     */
    private var viewDidCreated = false
    /**
     * Cached root view. Non-null means the layout already exists and onCreateView returns it
     * unchanged.
     */
    private var mainLayout: TileView? = null
    private lateinit var mainBox: ConstraintLayout
    private lateinit var bottomPlaceHolderView: TileView
    private lateinit var topPlaceHolderView: View
    private lateinit var upSectionContainer: ConstraintLayout
    private lateinit var infoSection: InfoSection
    private lateinit var dartSection: DartSectionTemplate
    private lateinit var playerSection: PlayerSection
    /**
     * Stays null unless the game is one of GameType.cricketTypes.
     */
    private var marksSection: CricketMarksSection? = null
    /**
     * Stays null unless the game is NineDartsDoubleOut.
     */
    private var extraSectionFor9Darts: ExtraSectionFor9Darts? = null
    private lateinit var virtualBoardSection: VirtualBoardSection
    private lateinit var buttonSection: ButtonSection
    /**
     * Created only for VsType.Internet games, together with selfVideoConnectionView.
     */
    private var imConnectionView: IMConnectionView? = null
    private var selfVideoConnectionView: SelfVideoConnectionView? = null
    private lateinit var previewView: PreviewView
    private lateinit var visionButtonSection: VisionButtonSection

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        zlPrint("GameFragment onCreateView")
        // A second onCreateView call returns the existing tree, so nothing below runs twice and no
        // section is duplicated.
        var thisMainLayout = this.mainLayout
        if (thisMainLayout != null) {
            return thisMainLayout
        }
        previewView = PreviewView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            // COMPATIBLE makes CameraX render through a TextureView, which behaves like an
            // ordinary view for layering and transforms.
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        }


        thisMainLayout = TileView(requireContext(), R.drawable.tile_line_slash).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            this.id = View.generateViewId()
            this.setBackgroundColor(ZLColor.blackDeep)
            // Keeps the display awake while this layout is visible.
            this.keepScreenOn = true
            this.clipChildren = false
        }
        this.mainLayout = thisMainLayout

        mainBox = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            clipChildren = false
        }
        this.mainLayout!!.addView(mainBox)


        bottomPlaceHolderView =
            TileView(requireContext(), R.drawable.tile_line_slash).apply {
                layoutParams =
                    ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
                id = View.generateViewId()
                setBackgroundColor(ZLColor.blackSoftWarm.darker())
            }
        // Child order in mainBox sets drawing order. This view is child 0, which the non-cricket
        // virtual board relies on when it is inserted at index 1.
        mainBox.addView(bottomPlaceHolderView)

        topPlaceHolderView = View(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0
            )
            id = View.generateViewId()
            setBackgroundColor(Color.WHITE)
        }
        mainBox.addView(topPlaceHolderView)

        upSectionContainer = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, getUpSectionSafeH()
            )
            id = View.generateViewId()
            clipChildren = false
            setBackgroundColor(ZLColor.grayLight)
        }
        mainBox.addView(upSectionContainer)

        ConstraintSet().apply {
            clone(mainBox)
            connect(bottomPlaceHolderView.id, ConstraintSet.BOTTOM, mainBox.id, ConstraintSet.BOTTOM, -1)
            connect(topPlaceHolderView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, -1)
            // The upper block hangs from the bottom of topPlaceHolderView, so a taller placeholder
            // pushes the whole block down.
            connect(upSectionContainer.id, ConstraintSet.TOP, topPlaceHolderView.id, ConstraintSet.BOTTOM)
            applyTo(mainBox)
        }

        buttonSection =
            ButtonSection(requireContext(), menuButtonH, !ZLDevice.isInvalidDevice).apply {

                menuButton.setOnClickListener {
                    zlLog(tag, "menuButton clicked")
                    playSound(R.raw.sound_pressbuttonpublic, 1f)
                    showMenuPage()
                }

                // dvButton is optional. Its selected state is copied from gameLogic.useDartsVision
                // once, at build time.
                dvButton?.let {
                    it.isSelected = gameLogic.useDartsVision
                    it.updateState()
                }

                setOnTapDVButton {
                    this@GameFragment.onTapDVButton(it)
                }
                setOnFreeTrial {
                    // The free-trial reminder cannot be dismissed from outside and must be closed
                    // by its own controls.
                    this@GameFragment.showPopPage(
                        toPop = VideoFreeTrailReminder().apply {
                            this.showBox()
                            this.init()
                        },
                        key = PopPageKey.VideoFreeTrialAlert,
                        dismissible = false
                    )
                }

                // These callbacks read their values when invoked, not when the section is built,
                // so later host or device changes are seen.
                setOnNeedCheckInference {
                    return@setOnNeedCheckInference onlineGameManager.imIsHost
                }

                setOnCannotUseDartsVision {
                    return@setOnCannotUseDartsVision useInfo.canUseDVOnThisDevice
                }

            }.also {
                this.buttonSection = it
                upSectionContainer.addView(buttonSection)
            }

        // The fourth argument is false only for an internet game in which this device is the
        // Receiver.
        infoSection = InfoSection(
            requireContext(),
            menuButtonH,
            gameLogic.gameContext,
            !(gameLogic.judgeBook.vsType == VsType.Internet && (onlineGameManager.data.role == OnlineGameRole.Receiver)),
            true
        ).apply {
            id = View.generateViewId()
        }.also {
            upSectionContainer.addView(it)
        }


        // NineDartsDoubleOut and Catch40 get dedicated dart sections. Every other game uses the
        // general one.
        dartSection = when (gameLogic.gameName) {
            GameName.NineDartsDoubleOut -> DartSectionFor9Darts(requireContext(), gameLogic.gameName)
            GameName.Catch40 -> DartSectionFor6Darts(requireContext(), gameLogic.gameName)
            else -> DartSectionGeneral(requireContext(), gameLogic.gameName)
        }.apply {
            id = View.generateViewId()
        }.also {
            upSectionContainer.addView(it)
        }

        visionButtonSection = VisionButtonSection(requireContext(), menuButtonH, gameLogic.gameContext).apply {
            id = View.generateViewId()
            setOnNeedShowTip f@{
                return@f useInfo.canShowTip
            }
            setOnNextButtonTap f@{
                // Taps are ignored while canTap() is false, so the round cannot move then.
                if (this.canTap().not()) return@f
                gameLogic.goForwardRound()
            }
            setOnPrevButtonTap f@{
                if (this.canTap().not()) return@f
                gameLogic.goBackwardRound()
            }
            // Starts hidden. Nothing here shows it.
            this.visibility = View.GONE
        }.also {
            visionButtonSection = it
            upSectionContainer.addView(visionButtonSection)
        }


        ConstraintSet().apply {
            clone(upSectionContainer)
            connect(
                infoSection.id, ConstraintSet.LEFT, buttonSection.id, ConstraintSet.RIGHT
            )
            connect(
                infoSection.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
            )
            // In landscape the dart section sits at the right and spans the full height of the
            // upper block. In portrait it sits below the button row.
            if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                connect(
                    dartSection.id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT,
                    dpToPxS(4, navRatio)
                )
                connect(
                    dartSection.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP
                )
                connect(
                    dartSection.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            } else {
                if (gameLogic.gameName == GameName.NineDartsDoubleOut) {
                    // Nine-darts portrait: the dart section takes the right half.
                    // extraSectionFor9Darts takes the left half (see the 0.5 width below).
                    constrainPercentWidth(dartSection.id, 0.5f)
                    connect(
                        dartSection.id,
                        ConstraintSet.RIGHT,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.RIGHT,
                        dartSection.centerShift
                    )
                } else {
                    // Anchored on both sides, so it is centred. The right margin of centerShift
                    // then moves it off-centre.
                    connect(
                        dartSection.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                    )
                    connect(
                        dartSection.id,
                        ConstraintSet.RIGHT,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.RIGHT,
                        dartSection.centerShift
                    )
                }
                connect(
                    dartSection.id, ConstraintSet.TOP, buttonSection.id, ConstraintSet.BOTTOM
                )
                connect(
                    dartSection.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }
            connect(visionButtonSection.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(visionButtonSection.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            applyTo(upSectionContainer)
        }

        val marksScrollView = ZLHorizontalScrollView(requireContext()).apply {
            // Cricket sizes the scroll view on both axes from constraints. Other games only fix
            // the width and let the height wrap the content.
            layoutParams = if (GameType.cricketTypes.contains(gameLogic.gameName)) {
                ConstraintLayout.LayoutParams(0, 0)
            } else {
                ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            }
            id = View.generateViewId()
            // Stretches the content to at least the viewport width when it is narrower.
            isFillViewport = true
            clipChildren = false
            clipToOutline = false
            isFocusable = false
        }


        val marksContent = ConstraintLayout(requireContext()).apply {
            // Cricket content fills the scroll view's height so the marks section can stretch
            // below the player section.
            layoutParams = if (GameType.cricketTypes.contains(gameLogic.gameName)) {
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            } else {
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
            }
            id = View.generateViewId()
            clipChildren = false
            clipToOutline = false
        }
        marksScrollView.addView(marksContent)

        mainBox.addView(marksScrollView)

        playerSection =
            PlayerSection(
                requireContext(),
                PlayerSection.getSectionH(gameLogic.gameName, ZLDevice.orientation),
                gameLogic.gameContext,
                false
            ).apply {
                id = View.generateViewId()
                //in landscape the current player indicator is white
                if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setCurrentPlayerIndicatorColor(Color.WHITE)
                }
                clipChildren = false
                clipToOutline = false
            }.also {
                playerSection = it
                marksContent.addView(playerSection)
            }


        ///only cricket games show the marks section
        if (GameType.cricketTypes.contains(gameLogic.gameName)) {
            marksSection =
                CricketMarksSection(requireContext(), gameLogic.gameContext).apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, 0
                    )
                    id = View.generateViewId()
                }.also {
                    marksSection = it
                    marksContent.addView(marksSection)
                }
            // The marks section was added after the player section. This puts the player section
            // back on top where the two overlap.
            marksContent.bringChildToFront(playerSection)

            // Portrait cricket adds a bar of height changePlayerButtonPortraitH at the bottom. The
            // marks section is stretched between the player section and that bar.
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //for cricket portrait we need to show custom button for change player
                TileView(requireContext(), R.drawable.tile_line_slash).apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, VirtualBoardCricket.changePlayerButtonPortraitH
                    )
                    id = View.generateViewId()

                    this.setBackgroundColor(ZLColor.blackSoft)

                    addTopLine(this, ZLColor.blackDeep, 1)
                }.also {
                    marksContent.addView(it)


                    ConstraintSet().apply {
                        clone(marksContent)
                        connect(
                            marksSection!!.id, ConstraintSet.TOP, playerSection.id, ConstraintSet.BOTTOM
                        )
                        connect(
                            marksSection!!.id, ConstraintSet.BOTTOM, it.id, ConstraintSet.TOP
                        )
                        connect(
                            it.id, ConstraintSet.BOTTOM, marksContent.id, ConstraintSet.BOTTOM
                        )
                    }.applyTo(marksContent)
                }

            } else {
                ViewHelpers.cloneConstraints(marksContent).apply {
                    connect(
                        marksSection!!.id, ConstraintSet.TOP, playerSection.id, ConstraintSet.BOTTOM
                    )
                    connect(
                        marksSection!!.id, ConstraintSet.BOTTOM, marksContent.id, ConstraintSet.BOTTOM
                    )
                }.also {
                    it.applyTo(marksContent)
                }
            }
        }

        ////Extra 9 Darts
        if (gameLogic.gameName == GameName.NineDartsDoubleOut) {
            zlPrint("have extraSectionFor9Darts")
            ExtraSectionFor9Darts(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(0, 0)
                id = View.generateViewId()
            }.also {
                extraSectionFor9Darts = it
                mainBox.addView(extraSectionFor9Darts!!)
            }

            ConstraintSet().apply {
                clone(mainBox)
                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    connect(
                        extraSectionFor9Darts!!.id,
                        ConstraintSet.LEFT,
                        upSectionContainer.id,
                        ConstraintSet.LEFT
                    )

                    // Offset by menuButtonH, the same value the button section is built with, so
                    // this section starts below that row.
                    connect(
                        extraSectionFor9Darts!!.id, ConstraintSet.TOP, upSectionContainer.id, ConstraintSet.TOP, menuButtonH
                    )

                    connect(
                        extraSectionFor9Darts!!.id,
                        ConstraintSet.BOTTOM,
                        upSectionContainer.id,
                        ConstraintSet.BOTTOM
                    )

                    // Left half, matching the 0.5-width dart section on the right.
                    constrainPercentWidth(extraSectionFor9Darts!!.id, 0.5f)

                } else {
                    connect(
                        extraSectionFor9Darts!!.id,
                        ConstraintSet.LEFT,
                        upSectionContainer.id,
                        ConstraintSet.LEFT
                    )

                    // Landscape: this section takes the vertical extent of marksScrollView and
                    // 28.95% of the width, from the left edge.
                    connect(
                        extraSectionFor9Darts!!.id, ConstraintSet.TOP, marksScrollView.id, ConstraintSet.TOP
                    )

                    connect(
                        extraSectionFor9Darts!!.id, ConstraintSet.BOTTOM, marksScrollView.id, ConstraintSet.BOTTOM, 1
                    )
                    constrainPercentWidth(extraSectionFor9Darts!!.id, 0.2895f)
                }
            }.also {
                it.applyTo(mainBox)
            }
        }

        // If the current player does not implement CanInputWholeRoundInterface, this is false and
        // no whole-round model is passed.
        val needInputWholeRound =
            (gameLogic.currentPlayer as? CanInputWholeRoundInterface)?.scoreInputMode == ScoreInputMode.WholeRound
        val needInputWholeRoundModel =
            if (needInputWholeRound) getVirtualBoardInputWholeRoundModel() else null

        virtualBoardSection = VirtualBoardSection(
            context = requireContext(),
            currentPlayer = gameLogic.currentPlayer,
            playerCount = gameLogic.playerAmount,
            sectionH = PlayerSection.getSectionH(gameLogic.gameName, ZLDevice.orientation),
            gameName = gameLogic.gameName,
            inputWholeRoundModel = needInputWholeRoundModel
        ).apply {
            layoutParams = ConstraintLayout.LayoutParams(0, 0)
            id = View.generateViewId()
        }.also {
            virtualBoardSection = it
            // Held weakly, so the board does not keep the fragment alive.
            it.virtualBoard.setDelegate(WeakReference(this))
            if (GameType.cricketTypes.contains(gameLogic.gameName)) {
                mainBox.addView(virtualBoardSection)
            } else {
                // Index 1 places the board just above bottomPlaceHolderView and below the
                // placeholders, the upper block and the marks scroller. Where they overlap, those
                // draw over it. In cricket the board is appended and draws on top.
                mainBox.addView(virtualBoardSection, 1)
            }
            }

        if (GameType.cricketTypes.contains(gameLogic.gameName)) {
            ConstraintSet().apply {
                clone(mainBox)
                connect(
                    marksScrollView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )

                // Marks and board are linked to each other on both sides with zero widths, forming
                // a horizontal chain split by the weights below.
                connect(
                    marksScrollView.id, ConstraintSet.RIGHT, virtualBoardSection.id, ConstraintSet.LEFT
                )

                connect(
                    marksScrollView.id, ConstraintSet.TOP, upSectionContainer.id, ConstraintSet.BOTTOM
                )

                connect(
                    marksScrollView.id, ConstraintSet.BOTTOM, bottomPlaceHolderView.id, ConstraintSet.TOP
                )
                // Up to 3 players the weight is 3, giving 3/(3+2) = 60% of the width. With 5
                // players it is 3 + 2*0.12 = 3.24, about 62%. Fewer than 3 players never lowers it
                // below 3.
                setHorizontalWeight(
                    marksScrollView.id,
                    (3f + max(gameLogic.playerAmount - 3, 0) * 0.12f)
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.TOP,
                    upSectionContainer.id,
                    ConstraintSet.BOTTOM
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.BOTTOM,
                    bottomPlaceHolderView.id,
                    ConstraintSet.TOP
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.LEFT,
                    marksScrollView.id,
                    ConstraintSet.RIGHT
                )

                connect(
                    virtualBoardSection.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
                )

                // The board's share of the chain. It is fixed, so more players only widen the
                // marks side.
                setHorizontalWeight(virtualBoardSection.id, 2f)
            }.also {
                it.applyTo(mainBox)
            }

        } else {
            // Non-cricket games stack vertically: the marks scroller spans full width under the
            // upper block, and the board fills the space down to bottomPlaceHolderView.
            ConstraintSet().apply {
                clone(mainBox)
                connect(
                    marksScrollView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )

                connect(
                    marksScrollView.id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )

                connect(
                    marksScrollView.id, ConstraintSet.TOP, upSectionContainer.id, ConstraintSet.BOTTOM
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.TOP,
                    marksScrollView.id,
                    ConstraintSet.BOTTOM
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.BOTTOM,
                    bottomPlaceHolderView.id,
                    ConstraintSet.TOP
                )

                connect(
                    virtualBoardSection.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
            }.also {
                it.applyTo(mainBox)
            }
        }


        if (gameLogic.judgeBook.vsType == VsType.Internet) {
            imConnectionView =
                IMConnectionView(requireContext()).apply {
                    id = View.generateViewId()
                    // Elevation draws this above the non-elevated siblings regardless of child
                    // order.
                    elevation = 20f
                    outlineAmbientShadowColor = ZLColor.grayDeep.withAlpha(0.75f)
                    outlineSpotShadowColor = ZLColor.grayDeep.withAlpha(0.75f)
                    statusButton.setOnClickListener {
                        zlPrint("status button clicked")
                        this.reportClick()
                    }

                }.also {
                    imConnectionView = it
                    mainBox.addView(imConnectionView!!)
                }

            selfVideoConnectionView = SelfVideoConnectionView(requireContext()).apply {
                id = View.generateViewId()
                // One step higher than imConnectionView, so the self-video view draws on top where
                // the two overlap.
                elevation = 21f
                outlineAmbientShadowColor = ZLColor.grayDeep.withAlpha(0.75f)
                outlineSpotShadowColor = ZLColor.grayDeep.withAlpha(0.75f)
            }.also {
                selfVideoConnectionView = it
                mainBox.addView(it)
            }

            ConstraintSet().apply {
                clone(mainBox)
                // Both views sit 5dp below the top of the upper block, centred horizontally by
                // their left and right anchors.
                connect(
                    imConnectionView!!.id, ConstraintSet.TOP, upSectionContainer.id, ConstraintSet.TOP, dpToPxS(5)
                )

                connect(
                    imConnectionView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )

                connect(
                    imConnectionView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
                )

                connect(
                    selfVideoConnectionView!!.id, ConstraintSet.TOP, upSectionContainer.id, ConstraintSet.TOP, dpToPxS(5)
                )

                connect(
                    selfVideoConnectionView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )

                connect(
                    selfVideoConnectionView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
                )
            }.also {
                it.applyTo(mainBox)
            }
        }


        // Set last, so the flag is true only once every constraint has been applied.
        viewDidCreated = true

        return mainLayout!!
    }

}
