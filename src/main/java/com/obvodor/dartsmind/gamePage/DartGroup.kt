/*
 * Builds a row of three dart slots for one turn, with a full-width BUST overlay on top. Each slot
 * stacks a result label, a dart image and a green guide label, which other code fills through the
 * public lists. The dart-vision page variant adds yellow styling and corner badges to each result
 * label. dimDart and unDimDarts toggle slot appearance and interactivity. showBustReminder hides
 * the slots behind the overlay and removeBustReminder restores them, while animationCode ensures
 * only the newest reminder's delayed removal takes effect.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setNumFont
import com.obvodor.dartsmind.zlSupport.ZLNestTextView

class DartGroup(
    context: Context,
    dartH: Int,
    private val inDartsVisionPage: Boolean,
    bigSize: Boolean
) : ConstraintLayout(context) {
    /**
     * The gap between slots, in pixels.
     */
    private val space = if (bigSize) dpToPxS(5) else dpToPxS(2)
    val dartWidth = 2 * dartH
    private val dartHeight = dartH
    /**
     * Three slots plus two gaps: 3 × dartWidth + 2 × space. For example, with dartH = 40 and space
     * = 5, the width is 240 + 10 = 250.
     */
    val viewWidth = 6 * dartH + 2 * space
    private val dartContainers: MutableList<ConstraintLayout> = mutableListOf()
    val shootResultViews: MutableList<ZLNestTextView> = mutableListOf()
    val dartViews: MutableList<ConstraintLayout> = mutableListOf()
    val guideViews: MutableList<ZLNestTextView> = mutableListOf()
    /**
     * These three lists start as nulls and are filled only when inDartsVisionPage is true;
     * elsewhere they stay null.
     */
    var humanModifiedIcons: MutableList<ImageView?> = mutableListOf(null, null, null)
    var cornerDs: MutableList<ImageView?> = mutableListOf(null, null, null)
    var cornerTs : MutableList<ImageView?> = mutableListOf(null, null, null)
    /**
     * Spans the whole group width at dart height, so it covers all three slots.
     */
    private val bustReminder = ZLNestTextView(context, viewWidth, dartH, 0.091f)
    /**
     * A token for the latest bust reminder, which delayed removals compare against before acting.
     */
    private var animationCode = ""

    init {
        // Lets the bust reminder draw outside the group's bounds while it is scaled up to 1.5 at
        // the start of its animation.
        clipChildren = false
        val groupParam = LayoutParams(viewWidth, dartH)
        layoutParams = groupParam
        val humanModifiedDrawable = ResourcesCompat.getDrawable(resources, R.drawable.human_edited, context.theme)
        val cornerDDrawable = ResourcesCompat.getDrawable(resources, R.drawable.corner_d, context.theme)
        val cornerTDrawable = ResourcesCompat.getDrawable(resources, R.drawable.corner_t, context.theme)
        // Each drawable is loaded once and shared by all three slots.
        val dartDrawable = ResourcesCompat.getDrawable(resources, if (inDartsVisionPage) R.drawable.dart_yellow else R.drawable.dart, context.theme)

        for (i in 0..2) {

            // dart container
            val dartParam = LayoutParams(dartWidth, dartHeight)
            val constraintLayout = ConstraintLayout(context)
            constraintLayout.layoutParams = dartParam
            // Slots are positioned by x offset rather than constraints. With dartWidth = 80 and
            // space = 5, they sit at 0, 85 and 170.
            constraintLayout.x = (dartWidth + space) * i.toFloat()
            constraintLayout.y = 0f
            dartContainers.add(constraintLayout)
            // Children of each slot are added in this order: result label, dart, then guide label.
            // The guide label is therefore drawn on top.
            addView(constraintLayout)

            // shoot result view
            val shootResultView = ZLNestTextView(context, dartWidth, dartHeight, 0.0914f)
            if (inDartsVisionPage) shootResultView.background = createRippleDrawable(ZLColor.yellowSoft, null, dpToPxS(3), dpToPx(1), ZLColor.yellowDeep)
            else shootResultView.setBackgroundColor(ZLColor.blackSoft)
            shootResultView.clipChildren = true
            shootResultView.clipToOutline = true
            // The result label starts fully transparent.
            shootResultView.alpha = 0f
            val shootResultTextView = shootResultView.textView
            shootResultTextView.setNumFont(if (bigSize) 52f else 34f, bold = true)
            shootResultTextView.setPadding(dpToPxS(6), 0, dpToPxS(6), 0)
            shootResultTextView.gravity = Gravity.CENTER
            if (inDartsVisionPage) shootResultTextView.setTextColor(ZLColor.blackSoft)
            else shootResultTextView.setTextColor(Color.WHITE)
            shootResultViews.add(shootResultView)
            constraintLayout.addView(shootResultView)

            // Adding EditedIcons to shootResultView
            if (inDartsVisionPage) {
                val humanModifiedIcon = ImageView(context)
                humanModifiedIcon.layoutParams = LayoutParams(dpToPxS(20), dpToPxS(20))
                humanModifiedIcon.id = View.generateViewId()
                humanModifiedIcon.setImageDrawable(humanModifiedDrawable)
                humanModifiedIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
                humanModifiedIcon.visibility = View.GONE
                humanModifiedIcons[i] = humanModifiedIcon
                // Index 0 places each icon before the nest view's existing children, so the icons
                // draw beneath its text.
                shootResultView.addView(humanModifiedIcon, 0)

                val imageViewCornerD = ImageView(context)
                imageViewCornerD.layoutParams = LayoutParams(dpToPxS(20), dpToPxS(20))
                imageViewCornerD.id = View.generateViewId()
                imageViewCornerD.setImageDrawable(cornerDDrawable)
                imageViewCornerD.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageViewCornerD.visibility = View.GONE
                cornerDs[i] = imageViewCornerD
                shootResultView.addView(imageViewCornerD, 0)

                val imageViewCornerT = ImageView(context)
                imageViewCornerT.layoutParams = LayoutParams(dpToPxS(20), dpToPxS(20))
                imageViewCornerT.id = View.generateViewId()
                imageViewCornerT.setImageDrawable(cornerTDrawable)
                imageViewCornerT.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageViewCornerT.visibility = View.GONE
                cornerTs[i] = imageViewCornerT
                shootResultView.addView(imageViewCornerT, 0)

                // The edited icon is pinned bottom-right, while the D and T corner icons share the
                // top-right spot. Which one shows depends on their visibility.
                val editedIconConstraintSet = ConstraintSet()
                editedIconConstraintSet.clone(shootResultView)
                editedIconConstraintSet.connect(humanModifiedIcon.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                editedIconConstraintSet.connect(humanModifiedIcon.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                editedIconConstraintSet.connect(imageViewCornerD.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                editedIconConstraintSet.connect(imageViewCornerD.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                editedIconConstraintSet.connect(imageViewCornerT.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                editedIconConstraintSet.connect(imageViewCornerT.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                editedIconConstraintSet.applyTo(shootResultView)
            }

            // Dart view
            val dartImageParam = LayoutParams(dartWidth, dartHeight)
            val dartContainer = ConstraintLayout(context)
            dartContainer.layoutParams = dartImageParam
            // The ripple touch feedback exists only on the dart-vision page.
            if (inDartsVisionPage) dartContainer.background = createRippleDrawable(0, withAlpha(ZLColor.yellowSoft, 0.5f), dpToPxS(3))
            val dart = ImageView(context)
            dart.layoutParams = LayoutParams(dartWidth, dartHeight)
            dart.setImageDrawable(dartDrawable)
            dart.scaleType = ImageView.ScaleType.CENTER_INSIDE
            dartContainer.addView(dart)
            dartViews.add(dartContainer)
            constraintLayout.addView(dartContainer)

            // guide view
            val guideView = ZLNestTextView(context, dartWidth, dartHeight, 0.0914f)
            guideView.setBackgroundColor(withAlpha(ZLColor.greenSoft, 0.9f))
            // INVISIBLE keeps the guide label's layout space while hiding it.
            guideView.visibility = View.INVISIBLE
            val guideTextView = guideView.textView
            guideTextView.setNumFont(if (bigSize) 52f else 34f, bold = true)
            guideTextView.setPadding(dpToPxS(6), 0, dpToPxS(6), 0)
            guideTextView.gravity = Gravity.CENTER
            guideTextView.setTextColor(Color.WHITE)
            guideViews.add(guideView)
            constraintLayout.addView(guideView)
        }

        // Bust reminder
        bustReminder.setBackgroundColor(withAlpha(ZLColor.blackSoft, 0.6f))
        bustReminder.alpha = 0f
        val bustReminderText = bustReminder.textView
        bustReminderText.setNumFont(if (bigSize) 52f else 34f, bold = true)
        bustReminderText.gravity = Gravity.CENTER
        bustReminderText.setTextColor(Color.WHITE)
        bustReminderText.text = "BUST"
        addView(bustReminder)
    }

    /**
     * Fades and disables one slot; index must be between 0 and 2.
     */
    fun dimDart(index: Int) {
        dartViews[index].alpha = 0.25f
        dartViews[index].isEnabled = false
        dartViews[index].isClickable = false
        shootResultViews[index].isEnabled = false
        shootResultViews[index].isClickable = false
    }

    /**
     * Alpha is restored for all three darts, but the enabled and clickable flags are set back only
     * on the dart-vision page. Elsewhere they stay as dimDart left them.
     */
    fun unDimDarts() {
        for (dartView in dartViews) {
            dartView.alpha = 1f
            if (inDartsVisionPage) {
                dartView.isEnabled = true
                dartView.isClickable = true
            }
        }

        if (inDartsVisionPage) {
            for (resultView in shootResultViews) {
                resultView.isEnabled = true
                resultView.isClickable = true
            }
        }
    }

    fun removeBustReminder() {
        // The reminder starts VISIBLE with alpha 0, so the first call always runs. Later calls
        // after a removal return here.
        if (bustReminder.visibility == View.GONE)  return
        // Brings back the slots that showBustReminder hid.
        for (container in dartContainers) {
            container.alpha = 1f
        }
        bustReminder.alpha = 0f
        bustReminder.visibility = View.GONE
    }

    fun showBustReminder(needAnimation: Boolean) {
        // Hides the slots so only the overlay is seen.
        for (container in dartContainers) {
            container.alpha = 0f
        }

        bustReminder.visibility = View.VISIBLE
        // A fresh token makes any removal still pending from an earlier reminder skip itself.
        val code = ShortUID.uidString()
        animationCode = code


        // After a 100 ms delay, the overlay fades in over 480 ms while shrinking from 1.5× to its
        // normal size, with a bounce interpolator.
        if (needAnimation) {
            bustReminder.alpha = 0f
            bustReminder.scaleX = 1.5f
            bustReminder.scaleY = 1.5f
            bustReminder.animate()
                .setDuration(480)
                .setInterpolator(BetterBounceInterpolator())
                .setStartDelay(100)
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .withEndAction {
                    // Automatic removal happens only on the dart-vision page, 2000 ms after the
                    // animation ends. That is about 100 + 480 + 2000 = 2580 ms after the call. On
                    // other pages, the overlay stays until removeBustReminder is called.
                    if (inDartsVisionPage) {
                        delay(2000) {
                            // only remove if no newer reminder was shown meanwhile
                            if (animationCode == code) {
                                removeBustReminder()
                            }
                        }
                    }
                }
                .start()
        } else {
            // Without animation, the overlay appears at once. On the dart-vision page, it is
            // removed 2000 ms after this call unless a newer reminder has replaced the token.
            bustReminder.alpha = 1f
            bustReminder.scaleX = 1f
            bustReminder.scaleY = 1f
            if (inDartsVisionPage) {
                delay(2000) {
                    if (animationCode == code) {
                        removeBustReminder()
                    }
                }
            }
        }
    }
}
