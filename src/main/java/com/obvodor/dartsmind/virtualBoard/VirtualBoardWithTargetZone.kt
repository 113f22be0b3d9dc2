/*
 * Builds a dart-scoring input panel: a miss button, a row of target-zone buttons and a column with
 * a back and a next-player button, laid out in three constraint sections whose arrangement depends
 * on device orientation. For Around the Clock it also adds a tile above or beside the panel that
 * shows a dart board and the next-number text. The board is created only after the view is
 * attached and laid out, because its radius comes from the tile's measured size. Game logic pushes
 * state through update(), which rewrites button labels, visibility and board highlighting, while
 * taps go out through the delegate.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.dartBoard.DartBoardView
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setMainFont
import kotlin.math.min

/**
 * Extends VirtualBoard with target-zone buttons; evenlyLayoutAllSections only affects the
 * landscape width of the zone section, and oneZoneOnly picks a single button built with
 * fixedMultiple instead of three.
 */
open class VirtualBoardWithTargetZone(
    context: Context,
    playerAmount: Int,
    val gameName: GameName,
    evenlyLayoutAllSections: Boolean,
    oneZoneOnly: Boolean,
    val fixedMultiple: Int? = null
): VirtualBoard(context) {
    /**
     * Created in onAttachedToWindow after a short delay, so it is null until then and every use
     * goes through a safe call.
     */
    private var dartBoardView: DartBoardView? = null
    /**
     * Parent of the three sections (miss, target zones, controls); it is sized either to fill this
     * view or to share space with the board tile.
     */
    val zoneSectionBox = ConstraintLayout(context)
    /**
     * Ordered by creation: three buttons for index 0 to 2, or a single button in one-zone mode;
     * filled once, since both builders return early when the list is not empty.
     */
    var targetZones: MutableList<ZoneButton> = mutableListOf()

    /**
     * Non-null only for Around the Clock; onAttachedToWindow uses it to choose between the split
     * layout and the full-size zone box.
     */
    private var dartBoardSection: TileView? = null
    private var nextNumberLabel: TextView? = null

    init {
        // ConstraintSet refers to views by id, so this view and every child it constrains get a
        // generated id before any set is cloned or applied.
        this.id = View.generateViewId()

        val showSectionOfClockFace = gameName == GameName.AroundTheClock

        if (showSectionOfClockFace) {
            val face = TileView(context, R.drawable.tile_line_slash).apply {
                layoutParams = ViewGroup.LayoutParams(0, 0)
                id = View.generateViewId()
                setBackgroundColor(ZLColor.blackSoft)
            }
            dartBoardSection = face
            addView(face)
            val label = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setMainFont(18f)
                setTextColor(ZLColor.grayDeep)
                text = context.getString(R.string.nextNumber).uppercase()
                x = 6.dpToPxS().toFloat()
                y = 4.dpToPxS().toFloat()
            }
            face.addView(label)
            val value = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setMainFont(20f)
                setTextColor(ZLColor.grayDeep)
                text = "-"
                x = 6.dpToPxS().toFloat()
                y = 21.dpToPxS().toFloat()
            }
            nextNumberLabel = value
            face.addView(value)
        }

        zoneSectionBox.id = View.generateViewId()
        addView(zoneSectionBox)


        // Creates three sections tagged section1 to section3; later code reaches them through
        // section(1) to section(3).
        for (i in 0 until 3)
        {
            val section = ConstraintLayout(context).apply {
                layoutParams = LayoutParams(0, 0)
                id = View.generateViewId()
                tag = "section${i + 1}"
                setBackgroundColor(ZLColor.blackSoftWarm)
            }
            zoneSectionBox.addView(section)

        }

        // The 1 px right padding leaves a thin gap between the miss button and the neighbouring
        // section.
        section(1).setPadding(0,0,1,0)
        val missZone = ZoneButton(context, ZoneAppearance.MainTextOnly).apply {
            layoutParams = LayoutParams(-1, -1)
            mainTextView!!.apply {
                text = "MISS"
                setFixedFontSize(50f)
            }
        }
        missZone.setOnClickListener { delegate?.get()?.missTapped() }
        section(1).addView(missZone)

        if (oneZoneOnly)
        {
            createTheOnlyZoneButton()
        }
        else {
            createButtonsForTargetZoneSection()
        }

        // Section 3 holds a column of two buttons: index 0 is the back button and index 1 is the
        // next-player button.
        val buttonBox = section(3)
        val buttons: MutableList<ZoneButton> = mutableListOf()
        for (i in 0 until 2)
        {
            val button: ZoneButton
            if (i == 0)
            {
                button = ZoneButton(context, ZoneAppearance.ImageOnly)
                button.setOnClickListener { delegate?.get()?.backToPreviousDartTapped() }
            } else{
                button = createNextPlayerButton(context, playerAmount, gameName)
                button.setOnClickListener { delegate?.get()?.nextPlayerTapped() }

                // Kept in the inherited nextPlayerOrRoundButton field so the base class can reach
                // it later.
                nextPlayerOrRoundButton = button
            }
            // Full width and zero height, so the heights come from the vertical chain weights set
            // below.
            button.layoutParams = LayoutParams(-1, 0)
            buttons.add(button)
            buttonBox.addView(button)

        }

        val buttonConstraints = ConstraintSet().apply {
            clone(buttonBox)
        }

        for ((index, button) in buttons.withIndex()) {
            buttonConstraints.apply {
                connect(button.id, LEFT, buttonBox.id, LEFT)
                connect(button.id, RIGHT, buttonBox.id, RIGHT)

                // The two mutual TOP/BOTTOM links form a vertical chain. In portrait the weights 2
                // and 3.5 give the back button 2/5.5, about 36% of the column; in landscape 1.5
                // and 3.5 give it 30%.
                if (index == 0) {
                    connect(button.id, TOP, buttonBox.id, TOP)
                    connect(
                        button.id, BOTTOM, buttons[index + 1].id, TOP,
                        1
                    )

                    if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setVerticalWeight(button.id, 2f)
                    }
                    else setVerticalWeight(button.id, 1.5f)
                } else {
                    connect(button.id, TOP, buttons[index - 1].id, BOTTOM)
                    connect(button.id, BOTTOM, buttonBox.id, BOTTOM)

                    setVerticalWeight(button.id, 3.5f)

                }
            }
        }

        buttonConstraints.applyTo(buttonBox)

        val baseConstraint = ConstraintSet().apply {
            clone(zoneSectionBox)
        }
        // In landscape the three sections sit side by side in a horizontal chain with weights
        // 1:3:1 (zone section 60% of the width) or 1:1:1 when evenlyLayoutAllSections is set.
        if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            baseConstraint.apply {
                connect(section(1).id, TOP, zoneSectionBox.id, TOP)
                connect(section(1).id, BOTTOM, zoneSectionBox.id, BOTTOM)

                connect(section(1).id, LEFT, zoneSectionBox.id, LEFT)
                connect(section(1).id, RIGHT, section(2).id, LEFT)

                connect(section(2).id, TOP, zoneSectionBox.id, TOP)
                connect(section(2).id, BOTTOM, zoneSectionBox.id, BOTTOM)

                connect(section(2).id, LEFT, section(1).id, RIGHT)
                connect(section(2).id, RIGHT, section(3).id, LEFT)

                connect(section(3).id, TOP, zoneSectionBox.id, TOP)
                connect(section(3).id, BOTTOM, zoneSectionBox.id, BOTTOM)

                connect(section(3).id, LEFT, section(2).id, RIGHT)
                connect(section(3).id, RIGHT, zoneSectionBox.id, RIGHT)

                setHorizontalWeight(section(1).id, 1f)
                if (evenlyLayoutAllSections) setHorizontalWeight(section(2).id, 1f)
                else setHorizontalWeight(section(2).id, 3f)
                setHorizontalWeight(section(3).id, 1f)
            }
        }
        else {
            // In portrait the target-zone section spans the full width on top, and below it miss
            // and controls share one row in a 1:2 horizontal chain; section 3 copies section 1's
            // top and bottom so both rows line up.
            baseConstraint.apply {
                connect(section(1).id, TOP, section(2).id, BOTTOM)
                connect(section(1).id, BOTTOM, zoneSectionBox.id, BOTTOM)
                connect(section(1).id, LEFT, zoneSectionBox.id, LEFT)
                connect(section(1).id, RIGHT, section(3).id, LEFT)
                connect(section(2).id, TOP, zoneSectionBox.id, TOP)
                connect(section(2).id, BOTTOM, section(1).id, TOP)
                connect(section(2).id, LEFT, zoneSectionBox.id, LEFT)
                connect(section(2).id, RIGHT, zoneSectionBox.id, RIGHT)
                connect(section(3).id, TOP, section(1).id, TOP)
                connect(section(3).id, BOTTOM, section(1).id, BOTTOM)
                connect(section(3).id, LEFT, section(1).id, RIGHT)
                connect(section(3).id, RIGHT, zoneSectionBox.id, RIGHT)

                setHorizontalWeight(section(1).id, 1f)
                setHorizontalWeight(section(3).id, 2f)
            }

        }
        baseConstraint.applyTo(zoneSectionBox)
    }

    /**
     * Runs each time the view is attached, so the layout split and the board view are rebuilt on
     * every attach instead of once.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (dartBoardSection == null) {
            zoneSectionBox.layoutParams = LayoutParams(-1, -1)
        } else {
            // Zero size lets the weights below decide the split. In portrait the board tile takes
            // 4/10 of the height above the zone box. In landscape it takes 3.05/10 of the width to
            // its left.
            zoneSectionBox.layoutParams = LayoutParams(0, 0)
            ConstraintSet().apply {
                clone(this@VirtualBoardWithTargetZone)

                connect(dartBoardSection!!.id, TOP, PARENT_ID, TOP)
                connect(dartBoardSection!!.id, LEFT, PARENT_ID, LEFT)
                connect(zoneSectionBox.id, RIGHT, PARENT_ID, RIGHT)
                connect(zoneSectionBox.id, BOTTOM, PARENT_ID, BOTTOM)

                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    connect(dartBoardSection!!.id, RIGHT, PARENT_ID, RIGHT)
                    connect(dartBoardSection!!.id, BOTTOM, zoneSectionBox.id, TOP)
                    setVerticalWeight(dartBoardSection!!.id, 4f)


                    connect(zoneSectionBox.id, LEFT, PARENT_ID, LEFT)
                    connect(zoneSectionBox.id, TOP, dartBoardSection!!.id, BOTTOM)
                    setVerticalWeight(zoneSectionBox.id, 6f)

                }
                else
                {
                    connect(dartBoardSection!!.id, BOTTOM, PARENT_ID, BOTTOM)
                    connect(dartBoardSection!!.id, RIGHT, zoneSectionBox.id, LEFT)
                    setHorizontalWeight(dartBoardSection!!.id, 3.05f)
                    connect(zoneSectionBox.id, LEFT, dartBoardSection!!.id, RIGHT)
                    connect(zoneSectionBox.id, TOP, PARENT_ID, TOP)
                    setHorizontalWeight(zoneSectionBox.id, 6.95f)
                }

                applyTo(this@VirtualBoardWithTargetZone)
            }
            // Moves the tile to the end of the child order so it draws above the zone box.
            dartBoardSection!!.bringToFront()


        }
        if (dartBoardSection != null) {
            // The board is sized from the section's measured size, so it is added after layout
            delay(40L) {
                val section = this.dartBoardSection!!
                val width = section.width.toFloat()
                val height = section.height.toFloat()
                // The board is fitted to the smaller side of the tile; for a 400 × 300 px tile the
                // radius is 300 × 0.39 = 117 px.
                val radius = min(width, height)*0.39f

                val boardView = DartBoardView(
                    context,
                    radius
                ).apply {
                    id = View.generateViewId()
                }

                // Removes a board left from an earlier attach so that re-attaching does not stack
                // two boards in the tile.
                this.dartBoardView?.let { section.removeView(it) }
                this.dartBoardView = boardView
                section.addView(boardView)

                ConstraintSet().apply {
                    clone(section)
                    connect(boardView.id, ConstraintSet.TOP, section.id, ConstraintSet.TOP)
                    connect(boardView.id, ConstraintSet.LEFT, section.id, ConstraintSet.LEFT)
                    connect(boardView.id, ConstraintSet.RIGHT, section.id, ConstraintSet.RIGHT)
                    connect(boardView.id, ConstraintSet.BOTTOM, section.id, ConstraintSet.BOTTOM)

                    applyTo(section)
                }

                // Asks the delegate to push current state again, so the new board can pick up
                // highlighting it missed while it did not exist.
                delegate?.get()?.requestUpdate()
            }
        }

    }

    /**
     * Besides the base animation, also clears the board's highlighted zone; before the board
     * exists this does nothing.
     */
    override fun stopAnimation() {
        super.stopAnimation()
        dartBoardView?.dartBoard?.removeHighlightedZone()

    }

    /**
     * extraInfo is either an Int zone code, which only refreshes the buttons, or a Triple of (zone
     * code, number, index) for Around the Clock and Hammer Cricket. The casts inside throw if the
     * Triple holds other types.
     */
    override fun update(
        uiFlagInfoSet: Set<UIFlagInfo>,
        signal: LogicSignal,
        extraInfo: Any?
    ) {
        super.update(uiFlagInfoSet, signal, extraInfo)
        (extraInfo as? Int)?.let { updateTargetZoneButtons(it) }

        if (gameName == GameName.AroundTheClock) {
            (extraInfo as? Triple<*, *, *>)?.let { (value, nextNumber, nextIndex) ->
                value as Int
                // For Around the Clock the third value may be null, which shows "-" in the
                // next-number label.
                nextNumber as Int
                nextIndex as Int?
                updateTargetZoneButtons(value)

                // A number of 4 switches the highlight to whole-number mode and highlights with 1
                // instead of 4 as the first pair value.
                dartBoardView?.dartBoard?.highlightedZone?.isHighlightWholeNumber = nextNumber == 4

                uiFlagInfoSet.map { it.flag }.let {
                    // When the player is about to finish or the turn is switching, the highlight
                    // is removed instead of moved.
                    if (it.contains(UIFlag.PlayerWillFinishHisGame) || it.contains(
                            UIFlag.SwitchPlayerArrow)) {
                        dartBoardView?.dartBoard?.removeHighlightedZone()
                    }
                    else {
                        if (nextNumber == 4)
                            dartBoardView?.dartBoard?.highlightZone(Pair(1, value), withAnimation = true)
                        else dartBoardView?.dartBoard?.highlightZone(Pair(nextNumber, value), withAnimation = true)
                    }
                }

                nextNumberLabel?.text = nextIndex?.toString() ?: "-"
            }
        }
        else if (gameName == GameName.HammerCricket) {
            (extraInfo as? Triple<*, *, *>)?.let { (value, nextNumber, nextIndex) ->
                value as Int
                nextNumber as Int
                // Unlike Around the Clock, Hammer Cricket requires a non-null index here.
                nextIndex as Int
                updateTargetZoneButtons(value)
                for (i in targetZones.indices) {
                    val button = targetZones[i]
                    button.notionTextView?.let {
                        // The WILD note shows only when the index is 4 or 8, and never on the
                        // third button when the zone is 25. For example, index 4 with zone 20
                        // shows it on all buttons, while zone 25 hides it on the third.
                        val hideWildNotion = !(nextIndex == 4 || nextIndex == 8) || ((value == 25) && i == 2)
                        it.visibility = if (hideWildNotion) View.GONE else View.VISIBLE
                    }
                    // The sub-text shows the zone value times the number. For a double on zone 20
                    // with number 3 it reads "(40 × 3 = 120)".
                    val score = (button.multiple * value * nextNumber)
                    button.subTextView!!.text = buildString {
                        append("(").append(button.multiple * value).append(" × ").append(nextNumber)
                        append(" = ").append(score).append(")")
                    }.uppercase()
                }
            }
        }
    }

    /**
     * Puts the given code into every button and relabels it by its multiple with an S-, D- or T-
     * prefix plus intToDartString's text. A triple on 25 and any other multiple get a blank label.
     * Then it shows or hides the outer buttons.
     */
    open fun updateTargetZoneButtons(currentZoneCode: Int) {
        val code = currentZoneCode.intToDartString()

        for (i in targetZones.indices) {
            val button = targetZones[i]
            // Codes 2501 and 2502 both belong to the bull (25)
            button.zoneNumber = if (currentZoneCode in listOf(2501, 2502)) 25 else currentZoneCode
            // zoneCode keeps the raw code while zoneNumber holds the merged value; both are passed
            // to numberZoneTapped on tap.
            button.zoneCode = currentZoneCode
            button.mainTextView!!.text = when (button.multiple) {
                1 -> "S-$code"
                2 -> "D-$code"
                3 -> if (currentZoneCode == 25) " " else "T-$code"
                else -> " "
            }
        }

        val leftZone = targetZones[0]
        val rightZone = targetZones[2]

        // Codes up to 20 show both outer buttons. 25 and 2501 hide the right one and keep the
        // left. 2502 hides both, leaving only the middle button. Any other code leaves visibility
        // as it was.
        when {
            currentZoneCode <= 20 -> {
                if (leftZone.visibility == View.GONE) leftZone.visibility = View.VISIBLE
                if (rightZone.visibility == View.GONE) rightZone.visibility = View.VISIBLE
            }
            currentZoneCode == 2501 || currentZoneCode == 25 -> {
                if (rightZone.visibility != View.GONE) rightZone.visibility = View.GONE
                if (leftZone.visibility == View.GONE) leftZone.visibility = View.VISIBLE
            }
            currentZoneCode == 2502 -> {
                if (rightZone.visibility != View.GONE) rightZone.visibility = View.GONE
                if (leftZone.visibility != View.GONE) leftZone.visibility = View.GONE
            }
        }
    }

    /**
     * Builds the three-button row for section 2; the early return keeps repeated calls from adding
     * duplicates.
     */
    private fun createButtonsForTargetZoneSection() {
        if (targetZones.any()) return
        for (i in 0 until 3) {
            val button = ZoneButton(context, ZoneAppearance.WithSubText, i + 1).apply {
                layoutParams = LayoutParams(0, 0)

                mainTextView!!.apply {
                    text = " "
                    setFixedFontSize(50f)
                }
            }
            // Taps are reported only after updateTargetZoneButtons has set zoneNumber; before
            // that, a tap does nothing.
            button.setOnClickListener {
                button.zoneNumber?.let { zoneNumber ->
                    delegate?.get()?.numberZoneTapped(i + 1, zoneNumber, button.zoneCode)
                }
            }
            button.hideDot()

            if (gameName == GameName.HammerCricket) {
                button.addNotionText("WILD")
                button.notionTextView?.visibility = View.GONE
            }

            // For these games the sub-text shows the button's point value, "(1 …)" with the
            // singular string and "(2 …)" or "(3 …)" with the plural, all upper-cased.
            if (listOf(GameName.CricketCountUp, GameName.RoundTheWorld, GameName.Practice99).contains(
                    gameName)) {
                button.subTextView!!.text = if (i == 0) {
                    val text = context.getString(R.string.point).uppercase()
                    "(1 $text)"
                }
                else {
                    val text = context.getString(R.string.points).uppercase()
                    "(${i + 1} $text)"
                }
            }

            targetZones.add(button)
            section(2).addView(button)
        }
        // The three zero-width buttons form a horizontal chain without weights, so they share the
        // width equally with 1 px gaps between them. In landscape there is also a 1 px right
        // margin at the end, and in portrait a 1 px bottom margin.
        ConstraintSet().apply {
            clone(section(2))
            for (i in 0 until 3) {
                val button = targetZones[i]
                connect(button.id, TOP, section(2).id, TOP)
                if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    connect(button.id, BOTTOM, section(2).id, BOTTOM)
                else connect(button.id, BOTTOM, section(2).id, BOTTOM, 1)

                when (i) {
                    0 -> {
                        connect(button.id, LEFT, section(2).id, LEFT)
                        connect(button.id, RIGHT, targetZones[i + 1].id, LEFT, 1)
                    }
                    2 -> {
                        connect(button.id, LEFT, targetZones[i - 1].id, RIGHT)
                        if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            connect(button.id, RIGHT, section(2).id, RIGHT, 1)
                        else connect(button.id, RIGHT, section(2).id, RIGHT)
                    }
                    else -> {
                        connect(button.id, LEFT, targetZones[i - 1].id, RIGHT)
                        connect(button.id, RIGHT, targetZones[i + 1].id, LEFT, 1)
                    }
                }
            }
            applyTo(section(2))
        }
    }

    /**
     * Requires fixedMultiple to be set (the !! throws otherwise). The single button fills section
     * 2 and reports fixedMultiple as its multiple when tapped.
     */
    private fun createTheOnlyZoneButton() {
        if (targetZones.any()) return
        val button = ZoneButton(context, ZoneAppearance.WithSubText, fixedMultiple!!).apply {
            layoutParams = LayoutParams(0, 0)

            mainTextView!!.apply {
                text = "-"
                setFixedFontSize(50f)
            }
        }

        if (listOf(GameName.Practice99).contains(gameName)) {
            button.subTextView!!.text = buildString {
                append("(1 ")
                val text = button.context.getString(R.string.point).uppercase()
                append(text)
                append(")")
            }
        }
        if (gameName == GameName.HammerCricket) {
            button.addNotionText("WILD")
            button.notionTextView?.visibility = View.GONE
        }

        button.setOnClickListener {
            button.zoneNumber?.let { zoneNumber ->
                delegate?.get()?.numberZoneTapped(
                    fixedMultiple!!,
                    zoneNumber,
                    button.zoneCode
                )
            }
        }
        button.hideDot()
        targetZones.add(button)
        section(2).addView(button)
        // The 1 px margin goes on the right in landscape and on the bottom in portrait, matching
        // the row built in createButtonsForTargetZoneSection.
        ConstraintSet().apply {
            clone(section(2))
            connect(button.id, LEFT, section(2).id, LEFT)
            connect(button.id, TOP, section(2).id, TOP)
            if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                connect(button.id, RIGHT, section(2).id, RIGHT, 1)
                connect(button.id, BOTTOM, section(2).id, BOTTOM)
            } else {
                connect(button.id, RIGHT, section(2).id, RIGHT)
                connect(button.id, BOTTOM, section(2).id, BOTTOM, 1)
            }
            applyTo(section(2))
        }
    }
}
