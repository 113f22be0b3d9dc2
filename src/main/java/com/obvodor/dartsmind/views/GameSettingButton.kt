/*
 * Shows a game's settings summary as a centred text button with a white ripple background.
 * updateText picks the font size from the text's line count and length. It also sets padding by
 * line count and by whether the button is a navigation one. maxRatio is passed to every scaled dp
 * conversion.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class GameSettingButton(
    context: Context,
    textColor: Int,
    private val maxRatio: Float = 0f,
    private val isNavButton: Boolean = false,
) : AppCompatTextView(context) {
    /**
     * Font size used for multi-line text: 12 on navigation buttons, 14 otherwise.
     */
    private var twoLinesFontSizeFlag = if (isNavButton) 12f else 14f

    init {
        background = createRippleDrawable(
            Color.WHITE,
            ZLColor.grayLight,
            dpToPxS(3, maxRatio)
        )
        setTextColor(textColor)

        minimumWidth = dpToPxS(60, maxRatio)
        minWidth = dpToPxS(60, maxRatio)
        maxWidth = dpToPxS(132, maxRatio)

        gravity = Gravity.CENTER
    }

    private fun setTwoLinesFontSizeFlag(value: Float) {
        this.twoLinesFontSizeFlag = value
        // Width cap scales with the font, e.g. 14 gives (14/12)*132 = 154 dp.
        maxWidth = dpToPxS(((value / 12f) * 132).toInt(), maxRatio)
    }

    fun updateText(gameName: GameName): String {
        val s = GameSettings.getSettingString(context, gameName, null, true, true)
        // An empty summary shows "-", but line count and font size still come from the empty
        // string.
        text = if (s.isEmpty()) "-" else s

        maxLines = s.countLines()
        if (s.countLines() == 1) {
            if (s.length < 20) {
                setMainFont(18f, maxRatio)
            } else {
                // Longer single lines shrink, e.g. length 25 gives 18*(0.88-6*0.018) ≈ 13.9.
                setMainFont(18f * (0.88f - (s.length - 19) * 0.018f), maxRatio)
            }
        } else {
            setMainFont(twoLinesFontSizeFlag, maxRatio)
        }

        if (isNavButton) {
            if (s.countLines() == 1) {
                // Single-line navigation text gets a 1 dp top inset, while the other cases use 1
                // raw pixel.
                setPadding(dpToPxS(6, maxRatio), dpToPx(1), dpToPxS(6, maxRatio), 0)
            } else {
                setPadding(dpToPxS(5, maxRatio), 1, dpToPxS(5, maxRatio), 0)
            }
        } else {
            setPadding(dpToPxS(7, maxRatio), 1, dpToPxS(7, maxRatio), 0)
        }
        // The raw summary is returned, not the "-" placeholder.
        return s
    }
}
