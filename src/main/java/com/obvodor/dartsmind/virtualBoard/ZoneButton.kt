/*
 * Builds one tappable zone of the virtual dart board as a ConstraintLayout whose children depend
 * on a ZoneAppearance and on the multiplier. The constructor picks the ripple background from the
 * multiplier, creates the image and text views for the chosen appearance and pins them with a
 * ConstraintSet that is cloned after each addView. For a multiplier of 2 or more it also adds a
 * row of dots. addNotionText can later lay a rounded label over the zone, and onMeasure moves the
 * dots below the measured text on every measure pass.
 */
package com.obvodor.dartsmind.virtualBoard

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

@SuppressLint("ViewConstructor")
class ZoneButton : ConstraintLayout {
    constructor(context: Context, appearance: ZoneAppearance, multiple: Int = 1) : super(context) {
        this.multiple = multiple
        // The id must be set before any ConstraintSet work, because every child is connected to
        // this view's own id.
        id = View.generateViewId()

        // Only 2 and 3 get their own colours; 1, 0 and any other value fall through to the
        // single-zone colour.
        when (this.multiple) {
            2 -> background = createRippleDrawable(ZLColor.zoneD)
            3 -> background = createRippleDrawable(ZLColor.zoneT)
            else -> background = createRippleDrawable(ZLColor.zoneS)
        }

        val con = ConstraintSet()

        when(appearance) {
            ZoneAppearance.ImageOnly -> {
                imageView = ImageView(context).apply {
                    layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    id = View.generateViewId()
                    ViewHelpers.setImageFromResources(context, resources, R.drawable.ic_dart_back, this)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageTintList = ContextCompat.getColorStateList(context, R.color.black_soft)
                    adjustViewBounds = true
                    maxWidth = dpToPxS(60)
                }
                addView(imageView)
                // clone must run after addView so the set knows the new child; applyTo then
                // replaces the layout's constraints with the cloned ones plus the new connections.
                con.clone(this)
                // Connecting opposite sides to the same view centres the image both ways, and
                // maxWidth of 60 dp caps its size.
                con.connect(imageView!!.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
                con.connect(imageView!!.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
                con.connect(imageView!!.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
                con.connect(imageView!!.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
                con.applyTo(this)
            }
            ZoneAppearance.MainTextOnly -> {
                mainTextView = TextView(context).apply {
                    ViewHelpers.setupTextView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, this)
                    // Larger screens get 30 instead of 28 for the main number; 20 is only the
                    // starting text until a caller replaces it.
                    if (ZLDevice.isPadSize) {
                        setMainFont(30f)
                    } else {
                        setMainFont(28f)
                    }
                    gravity = Gravity.CENTER
                    setTextColor(ZLColor.blackSoft)
                    text = intToDartString(20)
                }
                addView(mainTextView)
                con.clone(this)
                con.connect(mainTextView!!.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
                con.connect(mainTextView!!.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
                con.connect(mainTextView!!.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
                con.connect(mainTextView!!.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
                con.applyTo(this)
            }
            ZoneAppearance.WithSubText -> {
                mainTextView = TextView(context).apply {
                    ViewHelpers.setupTextView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, this)
                    if (ZLDevice.isPadSize) {
                        setMainFont(30f)
                    } else {
                        setMainFont(28f)
                    }
                    gravity = Gravity.CENTER
                    setTextColor(ZLColor.blackSoft)
                    text = intToDartString(20)
                }
                addView(mainTextView)

                subTextView = TextView(context).apply {
                    ViewHelpers.setupTextView(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, this)
                    setMainFont(22f)
                    gravity = Gravity.CENTER
                    setTextColor(ZLColor.blackSoft)
                    // The sub text starts empty and is filled by whoever holds the subTextView
                    // field.
                    text = ""
                }
                addView(subTextView)

                con.clone(this)
                con.connect(mainTextView!!.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
                con.connect(mainTextView!!.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
                con.connect(mainTextView!!.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
                con.connect(mainTextView!!.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)

                con.connect(subTextView!!.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
                con.connect(subTextView!!.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
                // Only the top edge is tied, to the main text's bottom with a margin of minus 7
                // dp, so the sub text hangs just under the centred number without moving it.
                con.connect(subTextView!!.id, ConstraintSet.TOP, mainTextView!!.id, ConstraintSet.BOTTOM, -dpToPxS(7))
                con.applyTo(this)
            }
            ZoneAppearance.WithSubImage -> {
                mainTextView = TextView(context).apply {
                    ViewHelpers.setupTextView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, this)
                    if (ZLDevice.isPadSize) {
                        setMainFont(30f)
                    } else {
                        setMainFont(28f)
                    }
                    gravity = Gravity.CENTER
                    setTextColor(ZLColor.blackSoft)
                    text = intToDartString(20)
                }
                addView(mainTextView)

                // Same placement as the sub text, but showing a small tinted mark at 40 percent
                // alpha with a width cap of 30 dp.
                imageView = ImageView(context).apply {
                    layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    id = View.generateViewId()
                    ViewHelpers.setImageFromResources(context, resources, R.drawable.ic_mark2, this)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageTintList =
                        ColorStateList.valueOf(ZLColor.blackSoft.withAlpha(0.4f))
                    adjustViewBounds = true
                    maxWidth = dpToPxS(30)
                }
                addView(imageView)

                con.clone(this)
                con.connect(mainTextView!!.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
                con.connect(mainTextView!!.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
                con.connect(mainTextView!!.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
                con.connect(mainTextView!!.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)

                con.connect(imageView!!.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
                con.connect(imageView!!.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
                con.connect(imageView!!.id, ConstraintSet.TOP, mainTextView!!.id, ConstraintSet.BOTTOM, -dpToPxS(7))
                con.applyTo(this)
            }
        }
        // Only the WithSubText branch creates subTextView, so in every other appearance this call
        // does nothing.
        subTextView?.maxLines = 1

        if (this.multiple >= 2) {
            // The dot view fills the whole zone and is centred; onMeasure later adds top padding
            // so the dots sit below the number instead of on top of it.
            dotTextView = TextView(context).apply {
                ViewHelpers.setupTextView(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, this)
                setMainFont(11f)
                gravity = Gravity.CENTER
                setTextColor(ZLColor.blackSoft)
                // 2 gives two dots; 3 and any larger multiplier give three.
                text = if (multiple == 2) {
                    "\u2022 \u2022" // •
                } else {
                    "\u2022 \u2022 \u2022"
                }
            }
            addView(dotTextView)

            // Only top and bottom are connected because the view already spans the full width.
            con.clone(this)
            con.connect(dotTextView!!.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
            con.connect(dotTextView!!.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
            con.applyTo(this)
        }

        // Marks the zone clickable so it takes touches and the ripple background can react.
        isClickable = true
    }

    /**
     * Adds a pill-shaped label with the given text over the zone. Each call creates a new view and
     * points notionTextView at it, and any earlier label stays in the layout.
     */
    fun addNotionText(string: String) {
        notionTextView = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(18))
            id = View.generateViewId()
            background = GradientDrawable().apply {
                this.setColor(ZLColor.blackSoft.withAlpha(0.3f))
                // A radius of half the 18 dp height turns both short ends into full semicircles.
                cornerRadius = dpToPxS(18) * 0.5f
            }
            setPadding(dpToPxS(10), dpToPxS(1) + 1, dpToPxS(10), 0)
            setMainFont(14f)
            gravity = Gravity.CENTER
            setTextColor(ZLColor.blackSoft)
            this.text = string
        }
        addView(notionTextView)

        val con = ConstraintSet().apply {
            clone(this@ZoneButton)
            connect(notionTextView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(notionTextView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            connect(notionTextView!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // Tied to all four parent edges but with a 72 dp bottom margin, so the centred pill is
            // pushed upward by about half of that, 36 dp, toward the top of the zone.
            connect(notionTextView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(72))
        }
        con.applyTo(this)
    }

    /**
     * These child views are null unless the chosen appearance, multiplier or addNotionText created
     * them.
     */
    var mainTextView: TextView? = null
    var notionTextView: TextView? = null
    var subTextView: TextView? = null
    var imageView: ImageView? = null
    var dotTextView: TextView? = null
    /**
     * Holds the multiplier given to the constructor, which chooses the background colour and
     * whether dots appear.
     */
    var multiple = 0
    var zoneNumber: Int? = null
    var zoneCode: Int? = null

    fun hideDot() {
        // INVISIBLE rather than GONE keeps the dot view in the layout and only stops drawing it.
        dotTextView?.visibility = INVISIBLE
    }

    /**
     * Runs after the normal measure so that the text heights are known, then uses them to push the
     * dots down.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (dotTextView != null) {
            // The offset is the main text height plus the sub text height, or 0 without sub text,
            // times 1.04. For example, 80 px plus 40 px gives 124 px. The main text is read with
            // !!, so dots rely on an appearance that creates one.
            val pad = ((mainTextView!!.measuredHeight.toFloat() + (subTextView?.measuredHeight ?: 0)) * 1.04f).toInt()
            // The padding is capped at 74 percent of the zone height. In a 150 px zone the cap is
            // 111 px, so 111 wins over 124 and the dots stay inside the zone.
            dotTextView!!.setPadding(0,
                minOf(pad, (measuredHeight * 0.74).toInt()),
                0, 0)
        }
    }
}
