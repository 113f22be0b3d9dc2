/*
 * Builds a fixed-width badge that shows the match format. It has an outlined, rounded inner box
 * holding two stacked labels, plus two small tinted triangles pinned to the right-hand corners of
 * the outer layout. The constructor lays everything out with placeholder "first to 0" texts.
 * updateMatchText then rewrites the labels for a MatchMode and shows or hides the second label.
 * setTintColor recolors the outline and both labels, but the triangles keep the constructor's
 * triangleColor, and hideTriangle removes both triangles from layout.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

/**
 * maxRatio is kept as a property because setTintColor redraws the outline after construction and
 * must pass the same value to dpToPxS.
 */
class MatchInfoView(
    context: Context,
    triangleColor: Int = ZLColor.blackSoft,
    private val maxRatio: Float = 0F
) : ConstraintLayout(context) {
    private val innerBox: ConstraintLayout = ConstraintLayout(context)
    private val matchText: TextView = TextView(context)
    private val matchText2: TextView = TextView(context)
    private val upTriangle: ImageView = ImageView(context)
    private val downTriangle: ImageView = ImageView(context)

    init {
        // The width is 96 dp passed through dpToPxS with maxRatio, and the height fills the
        // parent.
        this.layoutParams = LayoutParams(96.dpToPxS(maxRatio), LayoutParams.MATCH_PARENT)
        this.background = createRippleDrawable(0, ZLColor.grayLight)
        // A 0 by 0 size in ConstraintLayout means match-constraint, so innerBox takes its size
        // from the four connections below, inset 5 scaled dp on every side.
        innerBox.layoutParams = LayoutParams(0, 0)
        // innerBox needs an id before the ConstraintSet below can connect it; without one the
        // connections cannot target it.
        innerBox.id = View.generateViewId()

        // The vertical padding is 3 scaled dp minus an unscaled 1 dp, while the horizontal padding
        // is a plain 5 scaled dp.
        innerBox.setPadding(
            5.dpToPxS(maxRatio),
            3.dpToPxS(maxRatio) - 1.dpToPx(),
            5.dpToPxS(maxRatio),
            3.dpToPxS(maxRatio) - 1.dpToPx()
        )

        innerBox.background = GradientDrawable().apply {
            cornerRadius = 3.dpToPxS(maxRatio).toFloat()
            setStroke(1.dpToPxS(maxRatio), ZLColor.blackSoft)
        }

        this.addView(innerBox)

        // The set is cloned after addView, so it already contains innerBox when applyTo writes the
        // four parent connections.
        ConstraintSet().also {
            it.clone(this)
            it.connect(innerBox.id, TOP, PARENT_ID, TOP, 5.dpToPxS(maxRatio))
            it.connect(innerBox.id, BOTTOM, PARENT_ID, BOTTOM, 5.dpToPxS(maxRatio))
            it.connect(innerBox.id, LEFT, PARENT_ID, LEFT, 5.dpToPxS(maxRatio))
            it.connect(innerBox.id, RIGHT, PARENT_ID, RIGHT, 5.dpToPxS(maxRatio))

            it.applyTo(this)
        }
        // Both labels fill innerBox and lie on top of each other; only gravity keeps them apart,
        // with matchText at the top and matchText2 at the bottom.
        matchText.apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            maxLines = 2
            setMainFont(18F, maxRatio, true)
            // The placeholder count "0" lasts until updateMatchText runs; it is uppercased with
            // Locale.ROOT here, whereas updateMatchText uses LanguageManager.locale.
            text = context.getString(R.string.firstToXSets, "0").uppercase(Locale.ROOT)
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            setPadding(0, 2.dpToPxS(maxRatio) - 1, 0, 1.dpToPxS(maxRatio))
            setTextColor(ZLColor.blackSoft)
            innerBox.addView(this)
        }

        matchText2.apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            this@apply.maxLines = 1
            setMainFont(18F, maxRatio, true)
            text = context.getString(R.string.firstToXLegs, "0").uppercase(Locale.ROOT)
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            setPadding(0, 0, 0, 2.dpToPxS(maxRatio) - 1)
            setTextColor(ZLColor.blackSoft)
            innerBox.addView(this)
        }

        // upTriangle shows the ic_triangle_down drawable and downTriangle the ic_triangle_up one.
        // FIT_XY stretches each to 8 by 4 scaled dp, and the image is tinted with triangleColor.
        upTriangle.apply {
            layoutParams = LayoutParams(8.dpToPxS(maxRatio), 4.dpToPxS(maxRatio))
            id = View.generateViewId()
            setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_triangle_down,
                    context.theme
                )
            )
            scaleType = ImageView.ScaleType.FIT_XY
            this.imageTintList = ColorStateList.valueOf(triangleColor)
            this@MatchInfoView.addView(this)
        }

        downTriangle.apply {
            setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_triangle_up,
                    context.theme
                )
            )
            this.layoutParams =
                LayoutParams(8.dpToPxS(maxRatio), 4.dpToPxS(maxRatio))
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.FIT_XY
            this.imageTintList = ColorStateList.valueOf(triangleColor)
            this@MatchInfoView.addView(this)

        }
        // A second clone is needed because the triangles were added after the first set was
        // applied. The -2 margins are raw pixels and are not converted.
        ConstraintSet().also {
            it.clone(this)
            it.connect(upTriangle.id, TOP, PARENT_ID, TOP, -2)
            it.connect(upTriangle.id, RIGHT, PARENT_ID, RIGHT, -2)
            it.connect(downTriangle.id, BOTTOM, PARENT_ID, BOTTOM, -2)
            it.connect(downTriangle.id, RIGHT, PARENT_ID, RIGHT, -2)

            it.applyTo(this)
        }
    }


    /**
     * GONE takes the triangles out of layout rather than just hiding them; none of the methods
     * shown makes them visible again.
     */
    fun hideTriangle() {
        upTriangle.visibility = GONE
        downTriangle.visibility = GONE
    }

    /**
     * A new GradientDrawable replaces the outline, using the same radius and stroke width as in
     * init but the new color. The triangles are left untouched.
     */
    fun setTintColor(color: Int) {
        innerBox.background = GradientDrawable().apply {
            cornerRadius = 3.dpToPxS(maxRatio).toFloat()
            setStroke(
                1.dpToPxS(maxRatio),
                color
            )
        }
        matchText.setTextColor(color)
        matchText2.setTextColor(color)

    }

    /**
     * Each branch resets matchText's gravity, padding and maxLines, because an earlier call may
     * have left another mode's values. For example, SetsFormat with firstToXSets 3 and
     * firstToXLegs 2 puts the sets text at the top and the legs text plus "/SET" below. A later
     * LegsFormat call centers a single line and hides matchText2.
     */
    fun updateMatchText(matchMode: MatchMode) {
        when (matchMode.type) {
            MatchModeType.NoMatch -> {
                matchText.gravity = Gravity.CENTER
                matchText.setPadding(0, 0, 0, 0)
                matchText.text =
                    context.getString(R.string.matchModeIsOff).uppercase(LanguageManager.locale)
                matchText.maxLines = 2
                // matchText2 is hidden here; only the SetsFormat branch makes it VISIBLE again.
                matchText2.visibility = GONE
            }


            MatchModeType.LegsFormat -> {
                matchText.gravity = Gravity.CENTER
                matchText.setPadding(0, 1.dpToPxS(maxRatio), 0, 1.dpToPxS(maxRatio))
                matchText.text =
                    context.getString(R.string.firstToXLegs, matchMode.firstToXLegs.toString())
                        .uppercase(LanguageManager.locale)
                matchText.maxLines = 1
                matchText2.visibility = GONE
            }


            MatchModeType.SetsFormat -> {
                // Only this branch writes matchText2, so in the other modes it keeps stale text
                // while hidden.
                matchText2.text =
                    "${
                        context.getString(R.string.firstToXLegs, matchMode.firstToXLegs.toString())
                            .uppercase(LanguageManager.locale)
                    }/SET"
                matchText.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                matchText.setPadding(0, 1.dpToPxS(maxRatio), 0, 1.dpToPxS(maxRatio))
                matchText.text =
                    context.getString(R.string.firstToXSets, matchMode.firstToXSets.toString())
                        .uppercase(LanguageManager.locale)
                matchText.maxLines = 1
                matchText2.visibility = VISIBLE
            }
        }

    }

}
