/*
 * Shows one player's board: an upper area with score and name, and a bottom bar with a key-stats
 * label, match dots and two small tabs that can stick out above and below it. The constructor
 * builds all views once and calls layoutBoard to place name and score for the player count and
 * layout mode. After that, update is the refresh entry point, called with a GameContext and a
 * LogicSignal. It sets the score, name and stats text, then refreshes the match dots, the frozen
 * mask, the current-player highlight and the bar layout, in that order. startBlink and stopBlink
 * share isBlinking and one reusable animator, while barUIStatus records which bar layout is
 * applied so it is only rebuilt on a change.
 */
package com.obvodor.dartsmind.gamePage

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.NinePatchDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.addTopLine
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.MatchDotView
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * flag is this player's 1-based position, and every per-player array in GameContext is read at
 * flag - 1. boardH is the full height in px, split into the upper area (boardH - bottomBarH) and
 * the bottom bar.
 */
open class PlayerBoard(context: Context, val boardH: Int, gameContext: GameContext, val flag: Int,
                  private val special2PLayout: Boolean, simplified: Boolean): ConstraintLayout(context) {
    private val gameName = gameContext.gameName
    val playerAmount = gameContext.playerAmount
    val scoreView = ZLTextView(context)
    val nameView = TextView(context)
    /**
     * Forced to false for game names in GameType.noDisplayBoardTypes, whatever the caller passed;
     * all later code reads this property rather than the constructor parameter.
     */
    val simplified = simplified && !GameType.noDisplayBoardTypes.contains(gameName)
    var upperLayout: ConstraintLayout
    private var barLayout: ConstraintLayout
    private val barUpBox = ConstraintLayout(context)
    private val barUpExtend = View(context)
    private val barDownBox = ConstraintLayout(context)
    private val barDownExtend = View(context)
    var currentPlayerIndicator: ImageView
    /**
     * Name alpha for boards that are not the current player. updateAppearance compares
     * nameView.alpha against it exactly to skip redundant work, so the value assigned and the
     * value compared must stay the same.
     */
    val lowAlpha = 0.32f
    val bottomBarH = dpToPxS(if (this.simplified) 15 else 19)
    private val barStatsLabel = TextView(context)
    private val matchDotView = MatchDotView(context)
    /**
     * Starts as Unset so the first updateBarUI call applies one of the two layouts.
     */
    private var barUIStatus = BarUIStatus.Unset
    /**
     * Starts at -1.0, so the first update whose stats value differs from -1.0 writes the label;
     * after that the text is rebuilt only when the value changes.
     */
    private var recordedBarStatsValue: Double = -1.0
    private var isBlinking = false
    /**
     * Created lazily by startBlink and reused for every later blink on this board.
     */
    private var colorBlinkAnimator: ObjectAnimator? = null
    var forceShowBarStats: Boolean = false
    /**
     * Built on the first freeze and then only switched between VISIBLE and GONE.
     */
    private var frozenMask: ConstraintLayout? = null
    enum class BarUIStatus {
        Unset,
        UpAndDown,
        AllCenter
    }

    init {
        // A width of 0 is match-constraint for ConstraintLayout.LayoutParams, so constraints set
        // by whoever adds the board decide its width; the height is fixed at boardH.
        layoutParams = LayoutParams(0, boardH)
        clipChildren = false
        clipToOutline = false

        // upper side
        upperLayout = ConstraintLayout(context)
        // The upper area fills the width and everything above the bar. It clips its children so
        // the frozen mask, which slides in from 50 dp below, never draws past it.
        ViewHelpers.setupLayoutParams(upperLayout, LayoutParams(-1, boardH - bottomBarH))
        upperLayout.setBackgroundColor(ZLColor.blackSoft)
        upperLayout.clipChildren = true
        upperLayout.clipToOutline = true
        addView(upperLayout)

        // bottom bar side
        barLayout = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(-1, bottomBarH)
            id = generateViewId()
            // The bar is placed by a y offset instead of by constraints, directly under the upper
            // area.
            y = (boardH - bottomBarH).toFloat()
            setBackgroundColor(ZLColor.blackDeep)
            // Clipping stays off so barUpBox and barDownBox, which sit outside the bar's bounds,
            // and the raised stats label can still draw.
            clipChildren = false
            clipToOutline = false
        }
        addView(barLayout)

        // Simplified boards get a tiled slash pattern filling the bar. It is added first, so it
        // draws behind the strips, label and dots.
        if (this.simplified) {
            TileView(context, R.drawable.tile_line_slash).apply {
                layoutParams = LayoutParams(-1, -1)
                id = generateViewId()
                setBackgroundColor(ZLColor.blackDeep)
                addTopLine(ZLColor.blackDeep)
                barLayout.addView(this)
            }
        }
        // A 5 dp strip that is later constrained with its bottom to the bar's top, so it sits just
        // above the bar.
        ViewHelpers.setupLayoutParams(barUpBox, LayoutParams(-1, dpToPxS(5)))
        barLayout.addView(barUpBox)
        barUpExtend.layoutParams = LayoutParams(0, -1)
        barUpExtend.id = generateViewId()
        // Tablet-sized devices use the larger bitmap. decodeResource can return null, and then the
        // strip gets no background. Otherwise the bitmap's own nine-patch chunk is used and tinted
        // to the bar colour so it blends in.
        if (ZLDevice.isPadSize) {
            BitmapFactory.decodeResource(barUpExtend.resources, R.drawable.bar_up_extend_big_adr)
        } else {
            BitmapFactory.decodeResource(barUpExtend.resources, R.drawable.bar_up_extend_adr)
        }?.let {
            val nineDrawable = NinePatchDrawable(barUpExtend.resources, it, it.ninePatchChunk, Rect(), "")
            nineDrawable.setTint(ZLColor.blackDeep)
            barUpExtend.background = nineDrawable
        }
        barUpBox.addView(barUpExtend)
        // The tab is centred and as wide as the board, but capped at 140 dp. On wide boards it is
        // a centred tab; on narrow ones it spans the whole width.
        ConstraintSet().let {
            it.clone(barUpBox)
            it.connect(barUpExtend.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(barUpExtend.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.constrainPercentWidth(barUpExtend.id, 1f)
            it.constrainMaxWidth(barUpExtend.id, dpToPxS(140))
            it.applyTo(barUpBox)
        }

        // This mirrors the upper strip; its top is constrained to the bar's bottom, so it sits
        // just below the bar.
        ViewHelpers.setupLayoutParams(barDownBox, LayoutParams(-1, dpToPxS(5)))
        barLayout.addView(barDownBox)
        barDownExtend.layoutParams = LayoutParams(0, -1)
        barDownExtend.id = generateViewId()
        if (ZLDevice.isPadSize) {
            BitmapFactory.decodeResource(barDownExtend.resources, R.drawable.bar_down_extend_big_adr)
        } else {
            BitmapFactory.decodeResource(barDownExtend.resources, R.drawable.bar_down_extend_adr)
        }?.let {
            val nineDrawable = NinePatchDrawable(barDownExtend.resources, it, it.ninePatchChunk, Rect(), "")
            nineDrawable.setTint(ZLColor.blackDeep)
            barDownExtend.background = nineDrawable
        }
        barDownBox.addView(barDownExtend)
        ConstraintSet().let {
            it.clone(barDownBox)
            it.connect(barDownExtend.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(barDownExtend.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.constrainPercentWidth(barDownExtend.id, 1f)
            it.constrainMaxWidth(barDownExtend.id, dpToPxS(140))
            it.applyTo(barDownBox)
        }

        // These starting values (24 dp tall, raised 2 dp, 20 sp font) match useAllCenterLayout's,
        // so the first switch to that layout changes nothing visible.
        barStatsLabel.layoutParams = LayoutParams(0, dpToPxS(24))
        barStatsLabel.id = generateViewId()
        barStatsLabel.gravity = Gravity.CENTER
        barStatsLabel.maxLines = 1
        barStatsLabel.setTextColor(Color.WHITE)
        barStatsLabel.setMainFont(20f, autoSize = true)
        barStatsLabel.y = (-dpToPxS(2)).toFloat()
        barLayout.addView(barStatsLabel)
        barLayout.addView(matchDotView)
        // The up strip sits above the bar and the down strip below it. The label and the dots get
        // equal left and right constraints, which centres them horizontally.
        ConstraintSet().let {
            it.clone(barLayout)
            it.connect(barUpBox.id, ConstraintSet.BOTTOM, barLayout.id, ConstraintSet.TOP)
            it.connect(barDownBox.id, ConstraintSet.TOP, barLayout.id, ConstraintSet.BOTTOM)
            it.connect(barStatsLabel.id, ConstraintSet.LEFT, barLayout.id, ConstraintSet.LEFT, dpToPxS(3))
            it.connect(barStatsLabel.id, ConstraintSet.RIGHT, barLayout.id, ConstraintSet.RIGHT, dpToPxS(3))
            it.connect(matchDotView.id, ConstraintSet.LEFT, barLayout.id, ConstraintSet.LEFT)
            it.connect(matchDotView.id, ConstraintSet.RIGHT, barLayout.id, ConstraintSet.RIGHT)
            it.applyTo(barLayout)
        }

        // score
        val scoreH = if (!this.simplified && (playerAmount == 1 || playerAmount == 2 && special2PLayout)) ((boardH - bottomBarH) * 0.94).toInt()
        else ((boardH - bottomBarH) * 0.75).toInt()
        // nameH is only used by the stacked layout chosen below. NoScoreCricket gives the name 74%
        // of the upper area; every other game gives it 40%.
        val nameH = if (gameName == GameName.NoScoreCricket) ((boardH - bottomBarH) * 0.74).toInt()
        else ((boardH - bottomBarH) * 0.4).toInt()
        scoreView.layoutParams = LayoutParams(0, scoreH)
        scoreView.id = generateViewId()
        scoreView.gravity = Gravity.CENTER
        scoreView.maxLines = 1
        scoreView.setTextColor(Color.WHITE)
        // Starting at "0" lets animateScoreTo always parse the current text as an Int.
        scoreView.text = "0"
        scoreView.setMainFont(110f, autoSize = true)
        upperLayout.addView(scoreView)

        // name
        nameView.layoutParams = if (!this.simplified && (special2PLayout && playerAmount == 2 || playerAmount == 1)) LayoutParams(0, dpToPxS(32))
        else LayoutParams(0, nameH)
        nameView.id = generateViewId()
        nameView.gravity = Gravity.CENTER
        nameView.setTextColor(Color.WHITE)
        nameView.maxLines = 1
        nameView.setMainFont(28f, autoSize = true)
        upperLayout.addView(nameView)

        // A small downward triangle pinned to the top of the upper area. It stays hidden until
        // updateAppearance marks this board as the current player.
        currentPlayerIndicator = ImageView(context).apply {
            ViewHelpers.setImageFromResources(context,
                ViewHelpers.applyImageLayoutParams(this, LayoutParams(-1, dpToPxS(5))),
                R.drawable.ic_triangle_down, this)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageTintList = ColorStateList.valueOf(ZLColor.grayLight)
            visibility = View.INVISIBLE
        }
        upperLayout.addView(currentPlayerIndicator)
        ConstraintSet().let {
            it.clone(upperLayout)
            it.connect(currentPlayerIndicator.id, ConstraintSet.TOP, upperLayout.id, ConstraintSet.TOP)
            it.applyTo(upperLayout)
        }
        // This runs during construction, so an override of layoutBoard executes before a
        // subclass's own property initializers.
        layoutBoard(gameContext)
    }

    /**
     * Reads the previous score back from the displayed text, so scoreView must always hold a plain
     * integer string. When the old and new values are equal, no animation runs.
     */
    private fun animateScoreTo(newScore: Int) {
        val fromScore = scoreView.text.toString().toInt()
        if (fromScore != newScore) {
            scoreView.animateText(fromScore, newScore)
        }
    }

    /**
     * Sets redSoft at once. After 100 ms it starts an endless reversing animation, 800 ms per
     * pass, between redSoft and a 5% lighter redDeep. A second call while blinking does nothing.
     */
    private fun startBlink() {
        if (isBlinking) return
        colorBlinkAnimator?.end()
        colorBlinkAnimator?.cancel()
        upperLayout.setBackgroundColor(ZLColor.redSoft)
        isBlinking = true
        delay(100) {
            // isBlinking is checked again because stopBlink may have run during the 100 ms wait;
            // without this check a stopped board would start blinking anyway.
            if (isBlinking) {
                if (colorBlinkAnimator == null) {
                    // Animates upperLayout's setBackgroundColor by property name. ArgbEvaluator
                    // blends each colour channel separately, so the colour does not jump the way
                    // raw integer interpolation would.
                    colorBlinkAnimator = ObjectAnimator.ofInt(upperLayout, "backgroundColor",
                        ZLColor.redSoft,
                        ZLColor.redDeep.lighter(0.05f)
                    ).apply {
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                        duration = 800
                        setEvaluator(ArgbEvaluator())
                    }
                }
                colorBlinkAnimator!!.start()
            }
        }
    }

    /**
     * The up-and-down layout needs both a shown stats label and visible match dots. With only one
     * of them, or neither, everything is centred in the bar. update calls updateMatchDotIfNeed
     * first, so the dot visibility read here is current.
     */
    private fun updateBarUI(gameContext: GameContext) {
        if (gameContext.keyStatsKey != null && !simplified && matchDotView.visibility != View.GONE
            && (GameSettings.showBarStats || forceShowBarStats)) {
            useUpAndDownLayout()
        }
        else {
            useAllCenterLayout()
        }

        // The label is visible only when a stats key exists, the board is not simplified, and bar
        // stats are enabled in the settings or forced on. Otherwise it is INVISIBLE, and each
        // branch assigns visibility only when it changes.
        if (gameContext.keyStatsKey != null && !simplified && (GameSettings.showBarStats || forceShowBarStats)) {
            if (barStatsLabel.visibility != View.VISIBLE) {
                barStatsLabel.visibility = View.VISIBLE
            }
        } else {
            if (barStatsLabel.visibility != View.INVISIBLE) {
                barStatsLabel.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The mask only appears when more than one player is playing. The first freeze builds a
     * translucent black overlay with a rounded white "leg finished" tab, which fades in while
     * sliding up 50 dp over 200 ms. Later freezes just show the mask again without animating, and
     * unfreezing sets it to GONE while keeping it for reuse.
     */
    private fun updateFrozenMask(frozen: Boolean) {
        if (frozen && playerAmount > 1) {
            if (frozenMask == null) {
                val mask = ConstraintLayout(context)
                ViewHelpers.setupLayoutSize(mask, -1, -1)
                mask.setBackgroundColor(ZLColor.blackDeep withAlpha 0.75f)
                mask.clipChildren = true
                mask.clipToOutline = true
                frozenMask = mask

                val label = TextView(context)
                label.layoutParams = LayoutParams(-2, dpToPxS(50))
                label.id = generateViewId()
                // The 50 dp label is lifted 24 dp, and its top padding is 26 dp. Because the mask
                // clips its children, only the lower part with the text and the bottom rounded
                // corners is visible, hanging from the mask's top edge.
                label.y = -dpToPxS(24).toFloat()
                // With five or more players and ZLDevice.orientation equal to 1, the side padding
                // drops from 10 dp to 5 dp.
                if (playerAmount >= 5 && ZLDevice.orientation == 1) {
                    label.setPadding(dpToPxS(5), dpToPxS(26), dpToPxS(5), 0)
                } else {
                    label.setPadding(dpToPxS(10), dpToPxS(26), dpToPxS(10), 0)
                }
                label.setTextColor(ZLColor.blackSoft withAlpha 0.75f)
                label.gravity = Gravity.CENTER
                label.setMainFont(18f, autoSize = true)
                label.background = GradientDrawable().apply {
                    setColor(Color.WHITE withAlpha 0.7f)
                    cornerRadius = dpToPxS(10).toFloat()
                }
                label.text = resources.getString(R.string.legFinished).uppercase(LanguageManager.locale)
                mask.addView(label)
                ConstraintSet().let {
                    it.clone(mask)
                    it.connect(label.id, ConstraintSet.LEFT, mask.id, ConstraintSet.LEFT)
                    it.connect(label.id, ConstraintSet.RIGHT, mask.id, ConstraintSet.RIGHT)
                    it.applyTo(mask)
                }

                upperLayout.addView(mask)
                upperLayout.bringChildToFront(mask) // to make mask on the top of the layout
                mask.alpha = 0f
                mask.y = dpToPxS(50).toFloat()
                mask.animate().alpha(1f).translationY(0f).setInterpolator(DecelerateInterpolator(1.2f)).setDuration(200).start()
            }
            frozenMask?.visibility = View.VISIBLE
            return
        } else {
            if (frozenMask?.visibility != View.GONE) {
                frozenMask?.visibility = View.GONE
            }
            return
        }
    }

    /**
     * In match mode the dots show sets and legs won. When this player has won the set, SetsFormat
     * zeroes the leg count and other formats zero the set count. For example, SetsFormat with 2
     * sets, 3 legs and a set win calls update(2, 0). The dots are hidden when both counts are 0.
     */
    private fun updateMatchDotIfNeed(gameContext: GameContext) {
        if (gameContext.matchMode.type != MatchModeType.NoMatch) {
            var setWin = gameContext.setsWinAmountArray[flag - 1]
            var legWin = gameContext.legsWinAmountArray[flag - 1]
            if (gameContext.isSetWinnerArray[flag - 1]) {
                if (gameContext.matchMode.type == MatchModeType.SetsFormat) {
                    legWin = 0
                } else {
                    setWin = 0
                }
            }
            matchDotView.update(setWin, legWin)
            matchDotView.visibility = if (setWin == 0 && legWin == 0) View.GONE else View.VISIBLE
        }
        else {
            // Outside match mode, the dots show the all-time leg wins for multi-player games once
            // there is at least one. Single-player games always hide the dots here.
            if (playerAmount >= 2) {
                if (gameContext.allTimeLegsWinAmountArray[flag - 1] >= 1) {
                    matchDotView.update(0, gameContext.allTimeLegsWinAmountArray[flag - 1])
                    matchDotView.visibility = View.VISIBLE
                    return
                }
            }
            matchDotView.visibility = View.GONE
        }
    }

    /**
     * Guarded by barUIStatus, so the work is only done on a real change of layout. Assigning new
     * LayoutParams drops the label's constraints, which is why they are cleared and reconnected
     * through a ConstraintSet right after.
     */
    private fun useAllCenterLayout() {
        if (this.barUIStatus == BarUIStatus.AllCenter) return
        this.barUIStatus = BarUIStatus.AllCenter
        barStatsLabel.layoutParams = LayoutParams(0, dpToPxS(24))
        barStatsLabel.y = (-dpToPxS(2)).toFloat()
        barStatsLabel.setMainFont(20f, autoSize = true)
        ConstraintSet().let {
            it.clone(barLayout)
            it.clear(barStatsLabel.id, ConstraintSet.LEFT)
            it.clear(barStatsLabel.id, ConstraintSet.RIGHT)
            it.connect(barStatsLabel.id, ConstraintSet.LEFT, barLayout.id, ConstraintSet.LEFT, dpToPxS(3))
            it.connect(barStatsLabel.id, ConstraintSet.RIGHT, barLayout.id, ConstraintSet.RIGHT, dpToPxS(3))
            it.applyTo(barLayout)
        }
        // The dots return to the bar's own line, and both strips are hidden because nothing is
        // drawn into them in this layout.
        matchDotView.y = 0f
        barUpBox.visibility = View.INVISIBLE
        barDownBox.visibility = View.INVISIBLE
    }

    /**
     * The label shrinks to 17 dp and 15 sp and moves up 6 dp into the upper strip. The dots move
     * down 6 dp plus 1 px into the lower strip, and both strips are shown so the two items get
     * room outside the bar.
     */
    private fun useUpAndDownLayout() {
        if (this.barUIStatus == BarUIStatus.UpAndDown) return
        this.barUIStatus = BarUIStatus.UpAndDown
        barStatsLabel.layoutParams = LayoutParams(0, dpToPxS(17))
        barStatsLabel.y = (-dpToPxS(6)).toFloat()
        barStatsLabel.setMainFont(15f, autoSize = true)
        ConstraintSet().let {
            it.clone(barLayout)
            it.clear(barStatsLabel.id, ConstraintSet.LEFT)
            it.clear(barStatsLabel.id, ConstraintSet.RIGHT)
            it.connect(barStatsLabel.id, ConstraintSet.LEFT, barLayout.id, ConstraintSet.LEFT, dpToPxS(3))
            it.connect(barStatsLabel.id, ConstraintSet.RIGHT, barLayout.id, ConstraintSet.RIGHT, dpToPxS(3))
            it.applyTo(barLayout)
        }
        matchDotView.y = (dpToPxS(6) + 1).toFloat()
        barUpBox.visibility = View.VISIBLE
        barDownBox.visibility = View.VISIBLE
    }

    /**
     * There are three cases. Two players with special2PLayout get mirrored halves, a single player
     * gets a centred score with the name on the left, and every other case stacks the score above
     * the name.
     */
    open fun layoutBoard(gameContext: GameContext) {
        if (playerAmount == 2 && special2PLayout && !simplified) {
            // name and score
            if (flag == 1) {
                nameView.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                scoreView.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            } else {
                nameView.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                scoreView.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }

            val namePadding = if (ZLDevice.isPadSize) dpToPxS(14) else dpToPxS(8)
            val scorePadding = dpToPxS(if (ZLDevice.isPadSize) 28 else 16)
            // Name and score are linked to each other on both sides. With equal horizontal weights
            // of 5 and 0 widths, they share the row evenly after margins; tablets get larger
            // margins.
            ConstraintSet().let {
                it.clone(upperLayout)
                if (flag == 1) {
                    it.connect(nameView.id, ConstraintSet.LEFT, upperLayout.id, ConstraintSet.LEFT, namePadding)
                    it.connect(nameView.id, ConstraintSet.RIGHT, scoreView.id, ConstraintSet.LEFT, dpToPxS(8))
                    it.connect(scoreView.id, ConstraintSet.LEFT, nameView.id, ConstraintSet.RIGHT)
                    it.connect(scoreView.id, ConstraintSet.RIGHT, upperLayout.id, ConstraintSet.RIGHT, scorePadding)
                }
                else {
                    it.connect(nameView.id, ConstraintSet.RIGHT, upperLayout.id, ConstraintSet.RIGHT, namePadding)
                    it.connect(nameView.id, ConstraintSet.LEFT, scoreView.id, ConstraintSet.RIGHT, dpToPxS(8))
                    it.connect(scoreView.id, ConstraintSet.RIGHT, nameView.id, ConstraintSet.LEFT)
                    it.connect(scoreView.id, ConstraintSet.LEFT, upperLayout.id, ConstraintSet.LEFT, scorePadding)
                }
                // For X01 games and Practice170 the name starts 33 dp from the top. Practice99
                // with sectionMode 4 uses 45 dp, or 56 dp on tablets. Every other game centres the
                // name vertically.
                if (GameType.x01Types.contains(gameName) || gameName == GameName.Practice170) {
                    it.connect(nameView.id, ConstraintSet.TOP, upperLayout.id, ConstraintSet.TOP, dpToPxS(33))
                }
                else if (gameName == GameName.Practice99 && gameContext.sectionMode == 4) {
                    it.connect(nameView.id, ConstraintSet.TOP, upperLayout.id, ConstraintSet.TOP,
                        dpToPxS(if (ZLDevice.isPadSize) 56 else 45)
                    )
                }
                else {
                    it.connect(nameView.id, ConstraintSet.TOP, upperLayout.id, ConstraintSet.TOP)
                }
                it.connect(nameView.id, ConstraintSet.BOTTOM, upperLayout.id, ConstraintSet.BOTTOM)
                it.setHorizontalWeight(nameView.id, 5f)
                it.connect(scoreView.id, ConstraintSet.TOP, upperLayout.id, ConstraintSet.TOP)
                it.connect(scoreView.id, ConstraintSet.BOTTOM, upperLayout.id, ConstraintSet.BOTTOM)
                it.setHorizontalWeight(scoreView.id, 5f)
                // A vertical bias of 0.7 places the score below the centre of the upper area.
                it.setVerticalBias(scoreView.id, 0.7f)
                it.applyTo(upperLayout)
            }
        }
        else if (playerAmount == 1 && !simplified) {
            // name and score
            nameView.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

            // Sets the minimum width on both TextView and View, so the score never measures
            // narrower than 80 dp even when 33% of the width is less.
            scoreView.setMinWidth(dpToPxS(80))
            scoreView.minimumWidth = dpToPxS(80)
            ConstraintSet().let {
                it.clone(upperLayout)
                it.connect(scoreView.id, ConstraintSet.LEFT, upperLayout.id, ConstraintSet.LEFT)
                it.connect(scoreView.id, ConstraintSet.RIGHT, upperLayout.id, ConstraintSet.RIGHT)
                it.constrainPercentWidth(scoreView.id, 0.33f)
                it.connect(scoreView.id, ConstraintSet.TOP, upperLayout.id, ConstraintSet.TOP)
                it.connect(scoreView.id, ConstraintSet.BOTTOM, upperLayout.id, ConstraintSet.BOTTOM)
                it.setVerticalBias(scoreView.id, 0.7f)

                // The name sits 14 dp from the left at 29% of the width. For X01 games and
                // Practice170 its top is 32 dp down; other games centre it vertically.
                it.connect(nameView.id, ConstraintSet.LEFT, upperLayout.id, ConstraintSet.LEFT, dpToPxS(14))
                it.constrainPercentWidth(nameView.id, 0.29f)
                if (GameType.x01Types.contains(gameName) || gameName == GameName.Practice170) {
                    it.connect(nameView.id, ConstraintSet.TOP, upperLayout.id, ConstraintSet.TOP, dpToPxS(32))
                }
                else {
                    it.connect(nameView.id, ConstraintSet.TOP, upperLayout.id, ConstraintSet.TOP)
                }
                it.connect(nameView.id, ConstraintSet.BOTTOM, upperLayout.id, ConstraintSet.BOTTOM)
                it.applyTo(upperLayout)
            }
        }
        else {
            // Default stacked layout: the score sits at the top, and the name at the bottom with a
            // -1 dp bottom margin. Both have 5 dp side margins.
            ConstraintSet().let {
                it.clone(upperLayout)
                it.connect(scoreView.id, ConstraintSet.TOP, upperLayout.id, ConstraintSet.TOP)
                it.connect(scoreView.id, ConstraintSet.LEFT, upperLayout.id, ConstraintSet.LEFT, dpToPxS(5))
                it.connect(scoreView.id, ConstraintSet.RIGHT, upperLayout.id, ConstraintSet.RIGHT, dpToPxS(5))

                it.connect(nameView.id, ConstraintSet.BOTTOM, upperLayout.id, ConstraintSet.BOTTOM, -dpToPxS(1))
                it.connect(nameView.id, ConstraintSet.LEFT, upperLayout.id, ConstraintSet.LEFT, dpToPxS(5))
                it.connect(nameView.id, ConstraintSet.RIGHT, upperLayout.id, ConstraintSet.RIGHT, dpToPxS(5))
                it.applyTo(upperLayout)
            }
        }
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Checked 10 ms after each layout pass. The strips are transparent when the board is wider
        // than 100 dp, or wider than 80 dp with a stats text under 15 characters. For example, a
        // 90 dp board with a 20-character label gets solid blackDeep strips.
        delay(10) {
            // Narrow boards get solid bars behind the stats label
            if (width > dpToPxS(80) && (width > dpToPxS(100) || barStatsLabel.text.length < 15)) {
                barUpBox.setBackgroundColor(Color.TRANSPARENT)
                barDownBox.setBackgroundColor(Color.TRANSPARENT)
            }
            else {
                barUpBox.setBackgroundColor(ZLColor.blackDeep)
                barDownBox.setBackgroundColor(ZLColor.blackDeep)
            }
        }
    }

    // Boards that show flags override this; the base board shows none.
    open fun showUIFlag(uiFlagInfo: UIFlagInfo, signal: LogicSignal) {
    }

    /**
     * Does nothing unless a blink is running. After stopping the animator, the background is
     * redSoft if this board is the current player and blackSoft otherwise. Because of the early
     * return, boards that were not blinking keep their background until updateAppearance sets it.
     */
    fun stopBlink(playerFlag: Int) {
        if (!isBlinking) return
        colorBlinkAnimator?.end()
        colorBlinkAnimator?.cancel()
        if (this.flag == playerFlag) {
            upperLayout.setBackgroundColor(ZLColor.redSoft)
        } else {
            upperLayout.setBackgroundColor(ZLColor.blackSoft)
        }
        isBlinking = false
    }

    open fun update(gameContext: GameContext, signal: LogicSignal, needBlinkCurrent: Boolean) {
        // Reset signals stop any running score animation and show the new score at once. All other
        // signals animate from the displayed value.
        if (signal == LogicSignal.ArrangeInterface || signal == LogicSignal.StartNewLeg || signal == LogicSignal.RestartCurrentLeg) {
            scoreView.stopTimer()
            scoreView.text = gameContext.scores[flag - 1].toString()
        } else {
            animateScoreTo(gameContext.scores[flag - 1])
        }
        nameView.text = gameContext.playerNames[flag - 1].uppercase()
        gameContext.keyStatsKey?.let { keyStatsKey ->
            val keyValue = gameContext.keyStatsValueArray!![flag - 1]
            if (recordedBarStatsValue != keyValue) {
                recordedBarStatsValue = keyValue
                barStatsLabel.text = "${keyStatsKey.displayText(context)}: ${statsValueStringFromKey(keyStatsKey, mutableMapOf(keyStatsKey to keyValue))}"
            }
        }
        // The order matters: the match dots must be refreshed before updateBarUI reads their
        // visibility to choose a layout.
        updateMatchDotIfNeed(gameContext)
        updateFrozenMask(gameContext.isFrozenArray[flag - 1])
        updateAppearance(gameContext.playerFlag, signal, needBlinkCurrent)
        updateBarUI(gameContext)
    }

    /**
     * A single player is never highlighted or dimmed. The current board either blinks or shows a
     * steady redSoft, with a full-alpha name and the indicator shown. Every other board gets
     * blackSoft, a dimmed name and a hidden indicator.
     */
    open fun updateAppearance(playerFlag: Int, signal: LogicSignal, needBlinkCurrent: Boolean) {
        if (playerAmount == 1) {
            return
        }
        val needBackToNormal = (flag == playerFlag)
        if (needBackToNormal) {
            if (needBlinkCurrent) {
                startBlink()
            } else {
                stopBlink(playerFlag)
                upperLayout.setBackgroundColor(ZLColor.redSoft)
            }
            // The background is set on every call, but the name alpha and indicator are skipped
            // when they are already in the current-player state.
            if (nameView.alpha == 1f && currentPlayerIndicator.visibility != View.INVISIBLE) return
            nameView.alpha = 1f
            currentPlayerIndicator.visibility = View.VISIBLE
        } else {
            stopBlink(playerFlag)
            // If the background is already a plain blackSoft ColorDrawable, the name is dimmed and
            // the indicator is not visible, nothing is reassigned.
            if (((upperLayout.background as? ColorDrawable)?.color == ZLColor.blackSoft)
                && nameView.alpha == lowAlpha && currentPlayerIndicator.visibility != View.VISIBLE) return
            upperLayout.setBackgroundColor(ZLColor.blackSoft)
            nameView.alpha = lowAlpha
            currentPlayerIndicator.visibility = View.INVISIBLE
        }
    }
}

/**
 * setMainFont with autoSize: the text keeps the main font and shrinks uniformly to fit its box,
 * up to the given size.
 */
private fun TextView.setMainFont(textSize: Number, autoSize: Boolean) {
    setMainFont(textSize)
    // Runs after setMainFont has set the size, so this.textSize is that size in px. Uniform
    // auto-size then shrinks the text in 1 px steps from that size down to 1 px to fit the box.
    if (autoSize) setAutoSizeTextTypeUniformWithConfiguration(1, this.textSize.toInt(), 1, TypedValue.COMPLEX_UNIT_PX)
}
