/*
 * Builds the upper game panel: a full-width ConstraintLayout of fixed height that holds one
 * PlayerBoard per player, placed side by side in an inner layout. The board subclass is picked
 * from the game name. In NineDartsDoubleOut landscape, a dark placeholder fills the left 29.1% and
 * the boards take the rest. The companion computes the panel height a caller can pass in as
 * sectionH and loads shared bust drawables. After construction, update forwards each game state to
 * the boards and then sends Overkill and Bust flags to the boards they concern.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice

/**
 * Layout class for player number info in up half of the game screen, contains number of PlayerBoard
 *
 */
class PlayerSection(context: Context, sectionH: Int, gameContext: GameContext, simplified: Boolean) : ConstraintLayout(context) {

    /**
     * Public switch, read on every update call and passed unchanged to each board's update.
     */
    var needBlinkCurrent = false
    /**
     * Index i holds the board for player flag i+1; showUIFlag relies on this by subtracting 1 from
     * a flag.
     */
    val playerBoards = ArrayList<PlayerBoard>()
    private val gameName = gameContext.gameName
    /**
     * Non-null only for NineDartsDoubleOut in landscape; init uses it to choose the main layout's
     * left anchor.
     */
    private var sidePlaceHolderView: ConstraintLayout? = null

    companion object {
        /**
         * Loaded once, when the companion is first used, from the application context and theme,
         * and shared by every PlayerSection.
         */
        val bust_crack_black = ResourcesCompat.getDrawable(MyApp.appContext.resources, R.drawable.bust_crack_black, MyApp.appContext.theme)
        val bust_crack_black_graybg = ResourcesCompat.getDrawable(MyApp.appContext.resources, R.drawable.bust_crack_black_graybg, MyApp.appContext.theme)

        val bust_crack = ResourcesCompat.getDrawable(MyApp.appContext.resources, R.drawable.bust_crack, MyApp.appContext.theme)
        val bust_crack_graybg = ResourcesCompat.getDrawable(MyApp.appContext.resources, R.drawable.bust_crack_graybg, MyApp.appContext.theme)

        /**
         * Returns a height in pixels via dpToPxS. The simplified mode short-circuits to 70 unless
         * the game is in noDisplayBoardTypes. Otherwise the value depends on game group,
         * orientation and pad size; the when branches are tried in order. Example: a cricket type
         * in portrait on a non-pad device gives dpToPxS(101).
         */
        fun getSectionH(gameName:GameName,orientation:Int,simplified:Boolean=false):Int{
            //simplified  高度固定为70
            if(simplified && !GameType.noDisplayBoardTypes.contains(gameName))
                return dpToPxS(70)
            else
                when(gameName){
                    in GameType.cricketTypes->{
                        if(orientation == Configuration.ORIENTATION_PORTRAIT){
                            return if(ZLDevice.isPadSize)
                                dpToPxS(110)
                            else dpToPxS(101)
                        }else{
                            return if(ZLDevice.isPadSize)
                                dpToPxS(92)
                            else dpToPxS(74)
                        }
                    }
                    in listOf(GameName.AroundTheClock)->{
                        if(orientation == Configuration.ORIENTATION_PORTRAIT){
                            return if(ZLDevice.isPadSize)
                                dpToPxS(160)
                            else dpToPxS(120)
                        }else{
                            return if(ZLDevice.isPadSize)
                                dpToPxS(180)
                            else dpToPxS(110)
                        }
                    }
                    in listOf(GameName.JDC,GameName.Practice99,GameName.RoundTheWorld,
                        GameName.Bobs27,GameName.CricketCountUp,GameName.Killer,
                        GameName.Shanghai,GameName.Bermuda)->{
                        // In portrait both device sizes give 180; only landscape differs between
                        // pad (180) and phone (128).
                        if(orientation == Configuration.ORIENTATION_PORTRAIT){
                            return if (ZLDevice.isPadSize)
                                dpToPxS(180)
                            else dpToPxS(180)
                        }
                        else{
                            return if(ZLDevice.isPadSize)
                                dpToPxS(180)
                            else dpToPxS(128)
                        }
                    }
                    in listOf(GameName.NineDartsDoubleOut)->{
                        // Same numbers as the default branch: 140 on pad, 135 portrait or 101
                        // landscape otherwise.
                        if(orientation == Configuration.ORIENTATION_PORTRAIT){
                            return if (ZLDevice.isPadSize)
                                dpToPxS(140)
                            else dpToPxS(135)
                        }
                        else{
                            return if(ZLDevice.isPadSize)
                                dpToPxS(140)
                            else dpToPxS(101)
                        }
                    }
                    else->{
                        if(orientation == Configuration.ORIENTATION_PORTRAIT){
                            return if (ZLDevice.isPadSize)
                                dpToPxS(140)
                            else dpToPxS(135)
                        }
                        else{
                            return if(ZLDevice.isPadSize)
                                dpToPxS(140)
                            else dpToPxS(101)
                        }
                    }
                }
        }
     }

    init {
        // Width fills the parent and height is fixed to the given sectionH, the same value handed
        // to every board.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,sectionH)
        this.setBackgroundColor(ZLColor.grayLight)
        val set = ConstraintSet()
        // Orientation is read from ZLDevice at construction time, not from getSectionH's
        // parameter, so the layout matches the device state when built.
        if (gameName == GameName.NineDartsDoubleOut && ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE){
            //add placeholder on the left
            sidePlaceHolderView = ConstraintLayout(context)
            sidePlaceHolderView!!.layoutParams =  LayoutParams(0, LayoutParams.MATCH_PARENT)
            sidePlaceHolderView!!.id = View.generateViewId()
            sidePlaceHolderView!!.setBackgroundColor(ZLColor.blackDeep)
            this.addView(sidePlaceHolderView)

            // Cloning after addView lets the set include the new child. Zero width with a percent
            // constraint makes the placeholder 29.1% of this section's width.
            set.clone(this)
            set.connect(sidePlaceHolderView!!.id, LEFT, PARENT_ID, LEFT)
            set.constrainPercentWidth(sidePlaceHolderView!!.id,0.291f)
            set.applyTo(this)
        }

        //main layout
        val mainLayout = ConstraintLayout(context)
        // Zero width lets the horizontal constraints set below stretch it between its left anchor
        // and the parent's right edge.
        mainLayout.layoutParams =  LayoutParams(0, LayoutParams.MATCH_PARENT)
        mainLayout.id = View.generateViewId()
        // With clipping off, board content may draw beyond the main layout's bounds.
        mainLayout.clipChildren = false
        mainLayout.clipToOutline = false
        this.addView(mainLayout)

        // Re-cloned so the set knows mainLayout and keeps the placeholder constraints already
        // applied.
        set.clone(this)
        if(sidePlaceHolderView==null)
            set.connect(mainLayout.id, LEFT, PARENT_ID, LEFT)
        else
            set.connect(mainLayout.id, LEFT,sidePlaceHolderView!!.id, RIGHT)
        set.connect(mainLayout.id, RIGHT, PARENT_ID, RIGHT)
        set.applyTo(this)

        //add playerBoards
        val playerAmount = gameContext.playerAmount
        // Player numbers passed to boards are 1-based (i+1), matching the player flags used in
        // showUIFlag.
        for (i in 0..<playerAmount) {
            // First matching test wins. x01 games and Practice170 share the X01 board, and
            // NoScoreCricket is singled out inside the cricket group. Gotcha and every unlisted
            // game use constructors that take an extra true argument.
            val newPlayerBoard:PlayerBoard = if(gameName in GameType.x01Types || gameName == GameName.Practice170){
                PlayerBoardX01(context,sectionH,gameContext,i+1,simplified)
            }
            else if(gameName in GameType.cricketTypes){
                if(gameName == GameName.NoScoreCricket){
                    PlayerBoardNoScore(context,sectionH,gameContext,i+1,simplified)
                }else{
                    PlayerBoardCricket(context,sectionH,gameContext,i+1,simplified)
                }
            }else if(gameName == GameName.AroundTheClock){
                PlayerBoardATC(context,sectionH,gameContext,i+1,simplified)
            }
            else if(gameName == GameName.Checkout41to60){
                PlayerBoardCheckout41to60(context,sectionH,gameContext,i+1,simplified)
            }
            else if(gameName == GameName.Catch40){
                PlayerBoardCatch40(context,sectionH,gameContext,i+1,simplified)
            }
            else if(gameName == GameName.NineDartsDoubleOut){
                PlayerBoard9Darts(context,sectionH,gameContext,i+1,simplified)
            }
            else if(gameName == GameName.Practice99){
                PlayerBoardPractice99(context,sectionH,gameContext,i+1,simplified)
            }
            else if(gameName == GameName.Bobs27){
                PlayerBoardBobs27(context,sectionH,gameContext,i+1,simplified)
            }
            else if(gameName == GameName.RandomCheckout){
                PlayerBoardRandomCheckout(context,sectionH,gameContext,i+1,simplified)
            }
            else if(gameName == GameName.Killer){
                PlayerBoardKiller(context,sectionH,gameContext,i+1,simplified)
            }
            else if(gameName == GameName.Gotcha){
                PlayerBoardCanCheckout(context,sectionH,gameContext,i+1,true,simplified)
            }
            else PlayerBoard(context,sectionH,gameContext,i+1,true,simplified)
            // A generated id is needed so the constraint connections below can reference each
            // board.
            newPlayerBoard.id=View.generateViewId()

            //update name for once
            newPlayerBoard.nameView.text = gameContext.playerNames[i].uppercase()
            // The name and score are written only here; later values come through update. toInt
            // drops any fraction, so 501.0 shows as "501".
            newPlayerBoard.scoreView.text = gameContext.scores[i].toInt().toString()
            mainLayout.addView(newPlayerBoard)
            playerBoards.add(newPlayerBoard)
        }
        // The constraints taken from mainLayout after all boards are added serve as the base for
        // the horizontal chain.
        val updateSet = ViewHelpers.cloneConstraints(mainLayout)

        // Chains the boards left to right, leaving a 1dp gap on each board's right side. For 3
        // players: board0 goes from the parent's left to board1, board1 from board0 to board2, and
        // board2 from board1 to the parent's right.
        if(playerAmount >=2){
            for (i in 0..<playerAmount){
                val playerBoard = playerBoards[i]
                when(i){
                    0->{
                        updateSet.connect(playerBoard.id,LEFT,PARENT_ID,LEFT)
                        updateSet.connect(playerBoard.id,RIGHT,playerBoards[i+1].id,LEFT,dpToPx(1))
                    }
                    // Because when checks branches in order, index 0 takes the first branch even
                    // when playerAmount is 1; the single-player case is handled separately below.
                    playerAmount-1->{
                        updateSet.connect(playerBoard.id,LEFT,playerBoards[i-1].id,RIGHT)
                        updateSet.connect(playerBoard.id,RIGHT,PARENT_ID,RIGHT)
                    }
                    else->{
                        updateSet.connect(playerBoard.id,LEFT,playerBoards[i-1].id,RIGHT)
                        updateSet.connect(playerBoard.id,RIGHT,playerBoards[i+1].id,LEFT,dpToPx(1))
                    }
                }
            }
        }else{
            // One player spans the full width. This requires at least one board, since index 0 is
            // read directly.
            updateSet.connect(playerBoards[0].id,LEFT,PARENT_ID,LEFT)
            updateSet.connect(playerBoards[0].id,RIGHT,PARENT_ID,RIGHT)
        }
        updateSet.applyTo(mainLayout)

    }

    /**
     * Each board receives the same flag and decides in stopBlink whether it is affected.
     */
    fun stopAnimation(playerFlag: Int) {
        for (pb in playerBoards) {
            pb.stopBlink(playerFlag)
        }
    }

    /**
     * Every board's indicator gets the same tint, whether or not that board is the current player.
     */
    fun setCurrentPlayerIndicatorColor(color:Int){
        for(pb in playerBoards){
            pb.currentPlayerIndicator.imageTintList = ColorStateList.valueOf(color)
        }
    }

    fun update(gameContext: GameContext, signal: LogicSignal) {
        val playerAmount = gameContext.playerAmount

        // Loops to the context's playerAmount, so it must not exceed the number of boards built in
        // init.
        for(i in 0 ..<playerAmount){
            playerBoards[i].update(gameContext,signal,needBlinkCurrent)
        }

        // Only Overkill and Bust entries are shown here; every other flag in the set is ignored by
        // this method.
        val showList = gameContext.uiFlagInfoSet.filter { it.flag==UIFlag.Overkill || it.flag == UIFlag.Bust }
        for(uiflagInfo in showList){
            showUIFlag(uiflagInfo,gameContext.playerFlag,signal)
        }
    }

    /**
     * Overkill may mark several players given in its info. Any other flag, which from update can
     * only be Bust, goes to the current player's board: playerFlag 2 reaches playerBoards[1].
     */
    private fun showUIFlag(uiFlagInfo: UIFlagInfo,playerFlag:Int,signal: LogicSignal) {
        if(uiFlagInfo.flag == UIFlag.Overkill){
            val info = uiFlagInfo.info
            // info holds the affected player flags separated by "|"
            val affectedPlayerFlags = info!!.split("|").map { it.toInt() }
            for(flag in affectedPlayerFlags)
                playerBoards[flag-1].showUIFlag(uiFlagInfo,signal)
        }else{
            playerBoards[playerFlag-1].showUIFlag(uiFlagInfo,signal)

        }
    }
}
