/*
 * Draws a compact one-line header showing round, max round, leg and set. init builds four
 * TextViews and a dashed divider, scales their sizes by maxRatio, and chains them left to right
 * with a ConstraintSet. update(gameContext) then rewrites their text and colors on every call.
 * Games in GameType.hasSubLegTypes get no round text and a larger leg label pinned near the top.
 * NineDartsDoubleOut keeps the view laid out but fully transparent.
 */
package com.obvodor.dartsmind.gamePage

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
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
import androidx.core.content.ContextCompat

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

@SuppressLint("ViewConstructor")
class GameProgressView(context: Context, private val gameName:GameName, private val maxRatio: Float):ConstraintLayout(context) {
  /**
   * Strong and dim use the same base color at 80% and 36% alpha: the strong one for values, the
   * dim one for the prefixes in update().
   */
  private val strongTextColor = withAlpha(ZLColor.blackDeep,0.8f)
  private val dimTextColor = withAlpha(ZLColor.blackDeep,0.36f)
  private val currentRound = TextView(context)
  private val maxRound = TextView(context)
  private val leftSubLabel = TextView(context)
  private val rightSubLabel = TextView(context)
  val dashedLine:ImageView
  init {
    // The height is fixed at 30 dp scaled by maxRatio, and the width wraps the chained labels.
    val layoutParams =  LayoutParams(LayoutParams.WRAP_CONTENT,dpToPxS(30,maxRatio))
    setLayoutParams(layoutParams)
    setPadding(0,0,dpToPxS(5,maxRatio),0)
    dashedLine = ImageView(context).apply {
      // A height of 0 lets the top and bottom constraints size the divider, inset by dpToPxS(4,
      // maxRatio)+1 at each end.
      this.layoutParams = LayoutParams(dpToPxS(2,maxRatio),0)
      this.id = View.generateViewId()
      setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dash_line))
      scaleType = ImageView.ScaleType.FIT_XY
      setImageTintList(ColorStateList.valueOf(ZLColor.graySoft))
    }

    addView(dashedLine)

    with(currentRound){
      this.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
      this.id = View.generateViewId()
      setTextColor(strongTextColor)
    }
    currentRound.setMainFont(30f,maxRatio)
    addView(currentRound)
    with(maxRound){
      this.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
      this.id = View.generateViewId()
      setTextColor(dimTextColor)
    }
    maxRound.setMainFont(20f,maxRatio)
    addView(maxRound)
    with(leftSubLabel){
      this.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
      this.id = View.generateViewId()
      this.setTextColor(strongTextColor)
    }
    // This matches update(), which clears the round labels for these games, leaving the leg label
    // as the main figure.
    if (gameName in GameType.hasSubLegTypes){
      leftSubLabel.setMainFont(26f,maxRatio)
    }else{
      leftSubLabel.setMainFont(20f,maxRatio)
    }
    addView(leftSubLabel)

    with(rightSubLabel){
      this.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
      this.id = View.generateViewId()
      this.setTextColor(strongTextColor)
    }

    rightSubLabel.setMainFont(20f,maxRatio)
    addView(rightSubLabel)

    // clone reads the children that were added and given generated ids above, so this block has to
    // run after every addView call.
    ConstraintSet().apply {
      clone(this@GameProgressView)
      connect(dashedLine.id, LEFT, PARENT_ID, LEFT)
      connect(dashedLine.id, TOP, PARENT_ID, TOP,dpToPxS(4,maxRatio)+1)
      connect(dashedLine.id, BOTTOM, PARENT_ID, BOTTOM,dpToPxS(4,maxRatio)+1)
      connect(currentRound.id, BOTTOM, PARENT_ID, BOTTOM,dpToPxS(1,maxRatio)+2)
      connect(currentRound.id, LEFT, dashedLine.id, RIGHT, dpToPxS(5,maxRatio))

      connect(maxRound.id,LEFT, currentRound.id,RIGHT, dpToPxS(1,maxRatio))
      connect(maxRound.id,BOTTOM, PARENT_ID,BOTTOM,-1)

      connect(leftSubLabel.id,LEFT, maxRound.id,RIGHT)
      if (gameName in GameType.hasSubLegTypes){
        connect(leftSubLabel.id,TOP, PARENT_ID,TOP,dpToPxS(1,maxRatio))
      }else{
        connect(leftSubLabel.id,BOTTOM, PARENT_ID,BOTTOM,-1)
      }
      // For sub-leg games this adds a bottom anchor to the top one, so the label sits between the
      // 1 dp top inset and the bottom edge.
      connect(leftSubLabel.id,BOTTOM, PARENT_ID,BOTTOM)

      // Anchoring top and bottom to leftSubLabel keeps the set text vertically aligned with the
      // leg text, whichever branch applied above.
      connect(rightSubLabel.id,LEFT, leftSubLabel.id,RIGHT)
      connect(rightSubLabel.id,TOP, leftSubLabel.id,TOP)
      connect(rightSubLabel.id,BOTTOM, leftSubLabel.id,BOTTOM)

    }.applyTo(this@GameProgressView)
    if (gameName == GameName.NineDartsDoubleOut){
      // Alpha 0 hides the view but, unlike GONE, keeps its space in the parent layout.
      alpha = 0f
    }
  }//#init end


  /**
   * Example: roundFlag 3, maxRound 10, legFlag 2 and sets format with setFlag 1 give "R3", "/10,
   * ", "LEG2" and "/SET1", with "LEG" and "/SET" dimmed.
   */
  fun update(gameContext: GameContext){
    val hasSubLegs = gameName in GameType.hasSubLegTypes
    // The round number turns red only when it equals maxRound, which marks the last round.
    if (gameContext.roundFlag == gameContext.maxRound){
      currentRound.setTextColor(ZLColor.redSoft)
    }else{
      currentRound.setTextColor(strongTextColor)
    }

    if(hasSubLegs){
      currentRound.text = ""
      maxRound.text = ""
    }else{
      currentRound.text = "R${gameContext.roundFlag}"
      maxRound.text = "/${gameContext.maxRound}, "
    }
    (gameContext.matchMode).also { modeSettings->
      val legFormatATitle:Spannable = SpannableString("LEG${gameContext.legFlag}")
      // The span covers indices 0 to 3, exactly "LEG", so the leg number keeps the strong color.
      legFormatATitle.setSpan(ForegroundColorSpan(dimTextColor), 0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

      leftSubLabel.text = legFormatATitle
      if(modeSettings.type == MatchModeType.SetsFormat){
        val setFormatTitle:Spannable = SpannableString("/SET${gameContext.setFlag}")
        setFormatTitle.setSpan(ForegroundColorSpan(dimTextColor), 0,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        rightSubLabel.text = setFormatTitle
      } else rightSubLabel.text = ""
    }
  }
}
