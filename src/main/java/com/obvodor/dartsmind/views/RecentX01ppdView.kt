/*
 * Shows a player's recent X01 average as a label, a value and a leg count, laid out either in one
 * row or with the value centred under the label. The constructor builds the three TextViews, wires
 * their constraints for the chosen mode and then calls update. Update resolves the effective
 * player id, reads numbers from X01AvgManager and fills the texts. When autoGet is set and the id
 * is a real one, update also starts a download whose callback calls update again, but only while
 * the view still shows the same player.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.X01AvgManager
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.downloadX01ppdInfo_smallAmount
import com.obvodor.dartsmind.appSupport.xDecimalStr
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference

/**
 * maxRatio is passed to every setMainFont and dpToPxS call, so all sizes scale together; playerId
 * is mutable because update replaces it.
 */
class RecentX01ppdView(
    context: Context,
    private var playerId: String,
    private val useUpDownMode: Boolean,
    private val maxRatio: Float = 0F,
    private val autoGet: Boolean = true
) : ConstraintLayout(context) {
    val x01Avg = TextView(context)
    val statsValue = TextView(context)
    val fromXLegs = TextView(context)
    /**
     * The id actually looked up. The placeholder "selfGeneralId" becomes the signed-in LeanCloud
     * user's objectId, but only when a user is signed in; with no user, or for any other id,
     * playerId is returned unchanged. It is recomputed on every read, so it follows both playerId
     * and the login state.
     */
    private val innerPlayerId: String
        get() = when {
            LCUser.currentUser() == null -> playerId
            playerId == "selfGeneralId" -> LCUser.currentUser()!!.objectId!!
            else -> playerId
        }

    init {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        id = View.generateViewId()

        x01Avg.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        x01Avg.id = View.generateViewId()
        addView(x01Avg)

        statsValue.layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        statsValue.id = View.generateViewId()
        addView(statsValue)

        fromXLegs.layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        fromXLegs.id = View.generateViewId()
        addView(fromXLegs)

        // Cloned only after all three children are added, since clone copies the children present
        // by id; applyTo below writes the edited constraints back.
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        // Row mode: label, value and leg count sit side by side, all vertically centred on the
        // label, with 7dp before the leg count.
        if (!useUpDownMode) {
            constraintSet.apply {
                x01Avg.setMainFont(16F, maxRatio)
                x01Avg.setTextColor(ZLColor.grayDeep)

                statsValue.setMainFont(16F, maxRatio)
                statsValue.setTextColor(ZLColor.grayDeep)

                fromXLegs.setMainFont(12F, maxRatio)
                fromXLegs.setTextColor(ZLColor.graySoft)

                connect(statsValue.id, LEFT, x01Avg.id, RIGHT)
                connect(statsValue.id, TOP, x01Avg.id, TOP)
                connect(statsValue.id, BOTTOM, x01Avg.id, BOTTOM)

                connect(fromXLegs.id, LEFT, statsValue.id, RIGHT, 7.dpToPxS(maxRatio))
                connect(fromXLegs.id, TOP, x01Avg.id, TOP)
                connect(fromXLegs.id, BOTTOM, x01Avg.id, BOTTOM)
            }
        } else {
            // Stacked mode: a small label and leg count share the top row, and a larger value is
            // centred horizontally beneath them.
            constraintSet.apply {
                x01Avg.setMainFont(10F, maxRatio)
                x01Avg.setTextColor(ZLColor.graySoft)

                fromXLegs.setMainFont(10F, maxRatio)
                fromXLegs.setTextColor(ZLColor.graySoft)

                statsValue.setMainFont(18F, maxRatio)
                statsValue.setTextColor(ZLColor.grayDeep)

                connect(fromXLegs.id, LEFT, x01Avg.id, RIGHT)
                connect(fromXLegs.id, TOP, x01Avg.id, TOP)
                connect(fromXLegs.id, BOTTOM, x01Avg.id, BOTTOM)

                connect(
                    ViewHelpers.connectTextView(statsValue, constraintSet, LEFT, PARENT_ID, LEFT),
                    RIGHT, PARENT_ID, RIGHT
                )
                // The negative margin pulls the value up by about 2dp plus one pixel so it sits
                // close under the smaller label row.
                connect(statsValue.id, TOP, x01Avg.id, BOTTOM, -2.dpToPxS(maxRatio)-1)
            }
        }
        constraintSet.applyTo(this)
        // Fills the texts at once so the view never appears empty.
        update(playerId)
    }

    /**
     * Stores the new id, then redraws from whatever X01AvgManager currently holds; it is safe to
     * call repeatedly, and the download callback calls it again.
     */
    fun update(playerId: String) {
        this.playerId = playerId
        // makeOthersInvisible
        x01Avg.visibility = if (innerPlayerId == "emptyPlayerId") INVISIBLE else VISIBLE
        statsValue.visibility = if (innerPlayerId == "emptyPlayerId") INVISIBLE else VISIBLE
        fromXLegs.visibility = if (innerPlayerId == "emptyPlayerId") INVISIBLE else VISIBLE

        // tryUpdate
        val xPPDData = X01AvgManager.getData(innerPlayerId)

        var strValue = "-"
        var strXLegs = ""

        // Index 1 is used as the leg count and index 0 as the average; with no data or zero legs
        // the value stays "-" and the leg text stays empty.
        if (xPPDData != null && xPPDData[1] > 0) {
            // When GameSettings.usePPD is off, the figure is tripled, e.g. 20.5 becomes 61.5, then
            // formatted by xDecimalStr(1).
            val value = if (GameSettings.usePPD) xPPDData[0] else 3 * xPPDData[0]
            strValue = value.xDecimalStr(1)
            strXLegs = "(" + context
                .getString(R.string.xLegs, xPPDData[1].toInt().toString()) + ")"
            strXLegs = strXLegs.uppercase()
        }
        // The label always uses the PPD display text; only the separator differs, a space when
        // stacked and a colon in row mode.
        x01Avg.text = "X01 ${
            if (useUpDownMode) StatsKey.PPD.displayText(context) + " "
            else StatsKey.PPD.displayText(context) + ": "
        }"
        statsValue.text = strValue
        fromXLegs.text = strXLegs


        // The two placeholders are never downloaded. "selfGeneralId" reaches this check only when
        // nobody is signed in, because otherwise innerPlayerId has already replaced it.
        if (autoGet && !listOf("emptyPlayerId", "selfGeneralId")
                .contains(innerPlayerId)
        ) {
            // Captures the id at request time so the callback can compare it with the id shown
            // when the reply arrives; a view since switched to another player ignores the reply.
            val innerPlayerId = innerPlayerId
            downloadX01ppdInfo_smallAmount(listOf(innerPlayerId)) {
                // refresh only if this view still shows the same player
                val self = WeakReference(this).get()
                if (self != null && self.innerPlayerId == innerPlayerId) self.update(self.playerId)
            }
        }
    }
}
