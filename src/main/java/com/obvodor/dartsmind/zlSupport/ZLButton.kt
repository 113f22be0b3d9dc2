/*
 * Builds a rounded button as a ConstraintLayout holding a centered TextView, optionally joined by
 * an icon and an inner padding box. Its background is a StateListDrawable rebuilt by
 * updateDrawable whenever rippleColor, radius, bgColor or style is assigned, so the look follows
 * the latest of these values. Property initializers write backing fields without running those
 * setters, so init calls updateDrawable once itself. makeItDestructive sets the background
 * directly, so a later assignment to any of those four properties rebuilds the style background
 * and drops it. addPaddingBox moves the tappable surface onto a child view and then clears the
 * outer colors through the setters.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat

import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha

/**
 * size picks the corner radius, font size flag and recommended height. maxRatio goes to dpToPxS
 * for the text padding, font and height, but not for the corner radius or stroke widths.
 */
open class ZLButton(
    context: Context,
    private val size: ZLButtonSize,
    private val maxRatio: Float = 0f
) : ConstraintLayout(context) {

    /**
     * Uses Normal size and a maxRatio of 0, the same value as the primary constructor's default.
     */
    constructor(context: Context) : this(context, ZLButtonSize.Normal, 0f)

    val textView = TextView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        // ConstraintSet.clone in addIcon and addPaddingBox needs every child to have an id, so the
        // text view gets one up front.
        id = generateViewId()
        // Padding is 10 dp on each side and 1 dp on top, with no bottom padding.
        setPadding(10.dpToPxS(maxRatio), 1.dpToPxS(maxRatio), 10.dpToPxS(maxRatio), 0)
        stateListAnimator = null
        // fontSizeFlag is a getter that reads only size, so it already works here although it is
        // declared further down.
        setMainFont(fontSizeFlag, maxRatio, true)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }

    /**
     * When non-null, the Default style gives the button no background of its own and leaves the
     * painting to this box.
     */
    var paddingBox: ConstraintLayout? = null
    private var iconPosition = ButtonIconPosition.Left
    var iconView: ImageView? = null
    /**
     * The value, null included, is passed unchanged to createRippleDrawable as the ripple tint.
     */
    var rippleColor: Int? = null
        set(value) {
            field = value
            updateDrawable()
        }
    /**
     * Small and Normal both get 3 dp corners and Action gets 6 dp, converted to pixels and then to
     * Float for GradientDrawable.
     */
    var radius = when (size) {
        ZLButtonSize.Small -> 3.dpToPxS()
        ZLButtonSize.Normal -> 3.dpToPxS()
        ZLButtonSize.Action -> 6.dpToPxS()
    }.toFloat()
        set(value) {
            field = value
            updateDrawable()
        }

    var bgColor: Int = ZLColor.blackSoft
        set(value) {
            field = value
            updateDrawable()
        }

    var style = ZLButtonStyle.Default
        set(value) {
            field = value
            updateDrawable()
        }

    init {
        addView(textView)
        updateDrawable()
    }

    // Disabled state gets a flat shape; every other state falls through to the ripple.
    private fun updateDrawable() {
        // Each branch replaces the whole background, so no drawable from an earlier style stays
        // behind.
        when (style) {
            ZLButtonStyle.PureText -> background = StateListDrawable().apply {
                // The 140 ms fades cross-fade between the disabled and enabled drawables when
                // isEnabled changes.
                setEnterFadeDuration(140)
                setExitFadeDuration(140)

                addState(
                    intArrayOf(-android.R.attr.state_enabled),
                    GradientDrawable().apply {
                        cornerRadius = radius
                        setColor(Color.TRANSPARENT)
                    }
                )

                addState(
                    StateSet.WILD_CARD, createRippleDrawable(
                        Color.TRANSPARENT, rippleColor, radius
                    )
                )
            }

            ZLButtonStyle.Outlined -> background = StateListDrawable().apply {
                setEnterFadeDuration(140)
                setExitFadeDuration(140)

                addState(
                    intArrayOf(-android.R.attr.state_enabled),
                    GradientDrawable().apply {
                        cornerRadius = radius
                        setColor(Color.TRANSPARENT)
                        setStroke(1.dpToPxS(), withAlpha(ZLColor.graySoft, 0.5f))
                    }
                )

                // The enabled stroke takes the text view's default color at rebuild time, so
                // changing the text color later does not recolor the outline until a setter
                // triggers another rebuild.
                addState(
                    StateSet.WILD_CARD, createRippleDrawable(
                        Color.TRANSPARENT, rippleColor, radius,
                        1.dpToPxS(), textView.textColors.defaultColor
                    )
                )
            }

            ZLButtonStyle.Default -> {
                if (paddingBox == null) {
                    background = StateListDrawable().apply {
                        setEnterFadeDuration(140)
                        setExitFadeDuration(140)

                        addState(
                            intArrayOf(-android.R.attr.state_enabled),
                            GradientDrawable().apply {
                                cornerRadius = radius
                                // A disabled button with a visible bgColor shows graySoft at half
                                // alpha; a transparent button stays transparent.
                                setColor(if (bgColor != Color.TRANSPARENT) withAlpha(ZLColor.graySoft, 0.5f) else Color.TRANSPARENT)
                            }
                        )

                        addState(
                            StateSet.WILD_CARD, createRippleDrawable(
                                bgColor, rippleColor, radius
                            )
                        )
                    }
                } else {
                    // The padding box's own ripple drawable provides both the fill and the press
                    // feedback here.
                    background = null
                }
            }
        }
    }

    var buttonText: String
        get() = textView.text.toString()
        set(value) {
            textView.text = value
        }

    /**
     * Passed to setMainFont for the label: 18 for Small and Normal, 22 for Action.
     */
    val fontSizeFlag
        get(): Int = when (size) {
            ZLButtonSize.Small -> 18
            ZLButtonSize.Normal -> 18
            ZLButtonSize.Action -> 22
        }

    /**
     * Heights of 28, 38 and 48 dp, scaled with maxRatio; the class reports this value but does not
     * apply it to its own size.
     */
    val recommendedH
        get(): Int = when (size) {
            ZLButtonSize.Small -> 28.dpToPxS(maxRatio)
            ZLButtonSize.Normal -> 38.dpToPxS(maxRatio)
            ZLButtonSize.Action -> 48.dpToPxS(maxRatio)
        }

    /**
     * Only the Outlined style gets a new background. Every style gets the new text color, and only
     * if the button is enabled when this runs.
     */
    fun makeItDestructive(color: Int = ZLColor.redSoft) {
        if (style == ZLButtonStyle.Outlined) {
            background = StateListDrawable().apply {
                setEnterFadeDuration(140)
                setExitFadeDuration(140)

                addState(
                    intArrayOf(-android.R.attr.state_enabled),
                    GradientDrawable().apply {
                        cornerRadius = radius
                        setColor(Color.TRANSPARENT)
                        // Unlike updateDrawable, the disabled outline uses graySoft at full alpha.
                        setStroke(1.dpToPxS(), ZLColor.graySoft)
                    }
                )

                // The ripple tint is always redSoft at 40% alpha, whatever color is passed; color
                // only sets the outline and the text.
                addState(
                    StateSet.WILD_CARD, createRippleDrawable(
                        Color.TRANSPARENT,
                        withAlpha(ZLColor.redSoft, 0.4f), radius,
                        1.dpToPxS(), color
                    )
                )
            }
            if (isEnabled) textView.setTextColor(color)
        } else {
            if (isEnabled) textView.setTextColor(color)
        }
    }

    fun addIcon(
        @DrawableRes drawableResId: Int, iconPosition: ButtonIconPosition, imageHeight: Int,
        sideMargin: Int = 0, @ColorInt tintColor: Int? = Color.WHITE
    ) {
        // Removing first keeps at most one icon attached through iconView.
        removeIcon()

        this.iconPosition = iconPosition
        iconView = ImageView(context).apply {
            // The icon is square, imageHeight pixels on each side.
            layoutParams = LayoutParams(imageHeight, imageHeight)
            id = generateViewId()

            setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    drawableResId,
                    context.theme
                )
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            // A null tintColor clears the tint, so the drawable keeps its own colors.
            imageTintList = tintColor?.let { ColorStateList.valueOf(it) }
            adjustViewBounds = true
        }.also { addView(it) }

        ConstraintSet().also {
            // Cloning the current layout keeps the text view's constraints when the set is applied
            // again.
            it.clone(this)

            // Pinning both top and bottom to the parent centers the icon vertically.
            it.connect(iconView!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            it.connect(iconView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            when (iconPosition) {
                ButtonIconPosition.Left -> {
                    it.connect(
                        iconView!!.id,
                        ConstraintSet.LEFT,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.LEFT,
                        sideMargin
                    )
                }

                // Both sides are pinned without margins, so sideMargin has no effect for a
                // centered icon.
                ButtonIconPosition.Center -> {
                    it.connect(iconView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    it.connect(iconView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                }

                ButtonIconPosition.Right -> {
                    it.connect(
                        iconView!!.id,
                        ConstraintSet.RIGHT,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.RIGHT,
                        sideMargin
                    )
                }
            }
            it.applyTo(this)
        }
    }

    fun removeIcon() {
        iconView?.let {
            removeView(it)
        }
        iconView = null
    }

    /**
     * The radius parameter shapes only the box and hides the button's own radius property inside
     * this method.
     */
    fun addPaddingBox(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        radius: Float,
        color: Int,
        @ColorInt
        rColor: Int = ZLColor.grayRipple_soft
    ) {
        paddingBox = ConstraintLayout(this.context).apply {
            // A 0 by 0 size means match constraints, so the box fills the button minus the four
            // margins set below.
            layoutParams = LayoutParams(0, 0)

            id = generateViewId()
            background = createRippleDrawable(color, rColor, radius)
            clipToOutline = true
            clipChildren = true
        }.also{
            // Index 0 places the box first in the drawing order, behind the text and any icon.
            addView(it, 0)
        }


        ConstraintSet().also {
            it.clone(this)

            it.connect(paddingBox!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, top)
            it.connect(paddingBox!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottom)
            it.connect(paddingBox!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, left)
            it.connect(paddingBox!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, right)

            it.applyTo(this)

            // Each assignment runs updateDrawable: the Default style then drops the outer
            // background, and the other styles rebuild it with transparent colors.
            bgColor = Color.TRANSPARENT
            rippleColor = Color.TRANSPARENT
        }
    }

    fun setEnable() {
        isEnabled = true
        alpha = 1f
    }

    fun setDisable() {
        isEnabled = false
        // Dimming to 28% alpha fades the whole button, children included, along with the disabled
        // background state.
        alpha = 0.28f
    }
}
