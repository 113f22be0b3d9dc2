/*
 * Builds a rounded lobby tile that shows a game's uppercased name over a fill color and an inset
 * border, both chosen by the game's category. Three children share the tile: a full-size
 * background view, a 60 dp label centered with a ConstraintSet, and a full-size border view added
 * last. The constructor fills the tile through updateUI with forceUpdate, and later updateUI calls
 * redraw only when redisValue changes. updateRadius swaps the outer rounded background and keeps
 * the border's radius 2 dp smaller.
 */
package com.obvodor.dartsmind.lobby

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import com.obvodor.dartsmind.zlSupport.ZLTextView

class GameSquareView(context: Context, var cellData: LobbyCellData) : ConstraintLayout(context) {
    private val gameNameBg = ImageView(context)
    private val gameNameLabel = ZLTextView(context)
    private val strokeView = View(context)

    /**
     * Outer corner radius, 25 dp in pixels; every border drawable uses r minus 2 dp so its curve
     * stays inside the clipped outline.
     */
    private val r = 25.dpToPxS().toFloat()

    init {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius = r
        background = gradientDrawable

        clipChildren = true
        // With the rounded GradientDrawable as background, clipping to the outline trims the
        // square-cornered fill view to the rounded shape.
        clipToOutline = true

        gameNameBg.run {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

            id = View.generateViewId()
            this.setBackgroundColor(ZLColor.redSoft)
            addView(this)
        }

        gameNameLabel.run {
            layoutParams = LayoutParams(60.dpToPxS(), 60.dpToPxS())

            id = View.generateViewId()
            setGravity(Gravity.CENTER)
            setTextColor(Color.WHITE)

            setPadding(0, 1.dpToPxS(), 0, 0)
            maxLines = 2
            addView(this)
        }

        // Added after the others, so the border draws over both the fill and the label.
        strokeView.run {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            addView(this)
        }

        ConstraintSet().run {
            // Cloning first keeps the children's current sizes; joining all four label edges to
            // the parent centers the label.
            clone(this@GameSquareView)
            connect(gameNameLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(gameNameLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(gameNameLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(gameNameLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            applyTo(this@GameSquareView)
        }

        // Forced because the constructor's cellData is already stored in the property, so the
        // redisValue check would otherwise return before the label is filled.
        updateUI(cellData, forceUpdate = true)
    }


    fun resetRadius() {
        updateRadius(r)
    }

    fun startAnimation() {
        gameNameLabel.startBlink(Color.WHITE, Color.WHITE.withAlpha(0.3f), 1000)
    }

    fun stopAnimation() {
        gameNameLabel.stopBlink()
    }


    /**
     * Example: newR of 40 px gives a border radius of 40 minus 2 dp in pixels. After init the
     * border background is always a GradientDrawable, because every updateUI branch sets one.
     */
    fun updateRadius(newR: Float) {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius = newR
        background = gradientDrawable

        val bg = strokeView.background
        if (bg is GradientDrawable) {
            bg.cornerRadius = newR - 2.dpToPxS()
        }
    }

    fun updateUI(cellData: LobbyCellData, forceUpdate: Boolean = false) {
        // Only redisValue is compared, so new data with the same redisValue but other changed
        // fields is ignored unless forceUpdate is true.
        if (this.cellData.redisValue == cellData.redisValue && !forceUpdate) {
            return
        }

        this.cellData = cellData

        gameNameLabel.text = cellData.gameNameString.uppercase()
        // The test reads the original name, not the uppercased one. A name with a space, such as
        // "Around Clock", allows two lines, while a single word on one line is held to one.
        gameNameLabel.maxLines =
            if (cellData.gameNameString.split(" ").size == 1 && cellData.gameNameString.countLines() == 1) {
                1
            } else {
                2
            }
        // Size 22 bold is the default; only the x01 branch raises it to 32.
        gameNameLabel.setMainFont(22f, bold = true)


        val gameName = cellData.gameName


        // Categories are tested in order, x01, then cricket, then practice, so a name listed in
        // more than one group takes the first match. Each match pairs a soft fill with a 3 dp
        // stroke in the darker shade.
        if (GameType.x01Types.contains(gameName)) {
            gameNameLabel.setMainFont(32f, bold = true)
            gameNameBg.setBackgroundColor(ZLColor.redSoft)

            val strokeDrawable = GradientDrawable()
            strokeDrawable.cornerRadius = r - 2.dpToPxS()
            strokeDrawable.setStroke(3.dpToPxS(), ZLColor.redDeep)
            strokeView.background = strokeDrawable

        } else if (GameType.cricketTypes.contains(gameName)) {
            gameNameBg.setBackgroundColor(ZLColor.blackSoft)


            val strokeDrawable = GradientDrawable()
            strokeDrawable.cornerRadius = r - 2.dpToPxS()
            strokeDrawable.setStroke(3.dpToPxS(), ZLColor.blackDeep)
            strokeView.background = strokeDrawable

        } else if (GameType.practiceTypes.contains(gameName)) {
            gameNameBg.setBackgroundColor(ZLColor.yellowSoft)

            val strokeDrawable = GradientDrawable()
            strokeDrawable.cornerRadius = r - 2.dpToPxS()
            strokeDrawable.setStroke(3.dpToPxS(), ZLColor.yellowDeep)
            strokeView.background = strokeDrawable


        } else {
            // Any other game gets the rect_party drawable instead of a plain color; the !! throws
            // if MyApp.mainActivity is null at this point.
            gameNameBg.background =
                ResourcesCompat.getDrawable(resources, R.drawable.rect_party, MyApp.mainActivity!!.theme)

            val strokeDrawable = GradientDrawable()
            strokeDrawable.cornerRadius = r - 2.dpToPxS()
            strokeDrawable.setStroke(3.dpToPxS(), ZLColor.blackSoft)
            strokeView.background = strokeDrawable

        }


    }


}
