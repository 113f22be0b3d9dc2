/*
 * Shows a fixed list of games as tappable cards in a RecyclerView, with every view built in code.
 * onCreateViewHolder makes a Cell. onBindViewHolder fills in that cell's uppercase game name,
 * colours its stripe by the game's type group, and installs a click handler. The handler reports
 * the row's GameName to the listener given at construction. The item count is the list's size, and
 * the list never changes.
 */
package com.obvodor.dartsmind

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class RulesListAdapter(
    private val context: Context,
    private val listener: RulesListAdapter.OnItemClickListener
) : RecyclerView.Adapter<RulesListAdapter.CellHolder>() {
    /**
     * Keeps the typed Cell so binding can reach its child views without any lookup.
     */
    class CellHolder(var cell: Cell) : RecyclerView.ViewHolder(cell)

    /**
     * Lays out a full-width row 54 dp tall, scaled by navRatio, holding a ripple card that stops 4
     * dp above the row's bottom. Inside the card, a 6 dp stripe sits at the start and the name
     * text starts 12 dp after it, ending 30 dp before the card's end.
     */
    class Cell(context: Context) : ConstraintLayout(context) {
        private val bgCard: ConstraintLayout
        val colorBlock: View
        val gameNameView: TextView

        init {
            this.layoutParams = ConstraintLayout.LayoutParams(
                MATCH_PARENT, dpToPxS(54, navRatio)
            )

            // Each view needs a generated id because ConstraintSet connections refer to views only
            // by id.
            this.id = View.generateViewId()

            bgCard = ConstraintLayout(context).apply {
                // A size of 0 by 0 means match constraints, so the card's size comes entirely from
                // the four connections below.
                layoutParams = ConstraintLayout.LayoutParams(0, 0)
                this.id = View.generateViewId()
                background = createRippleDrawable(
                    ZLColor.grayLight,
                    ZLColor.grayRipple_soft,
                    dpToPxS(3)
                )
                clipChildren = true
                // With clipToOutline set, the card's children are cut to the outline that its
                // background provides.
                clipToOutline = true
            }
            this.addView(bgCard)

            val cardSet = ConstraintSet()
            // Cloning copies the current child constraints; this must run after addView so that
            // bgCard is included before applyTo.
            cardSet.clone(this)
            cardSet.connect(bgCard.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP)
            // The 4 dp bottom margin falls inside the 54 dp row, so adjacent cards show a 4 dp
            // gap.
            cardSet.connect(bgCard.id, ConstraintSet.BOTTOM, this.id, ConstraintSet.BOTTOM, dpToPxS(4, navRatio))
            cardSet.connect(bgCard.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
            cardSet.connect(bgCard.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
            cardSet.applyTo(this)

            colorBlock = View(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    dpToPxS(6, navRatio), MATCH_PARENT
                )
                this.id = View.generateViewId()
                setBackgroundColor(ZLColor.redSoft)
            }
            bgCard.addView(colorBlock)

            gameNameView = TextView(context).apply {
                // A width of 0 lets the text fill the space between its start and end connections,
                // from 12 dp after the stripe to 30 dp before the card's end.
                layoutParams = ConstraintLayout.LayoutParams(
                    0, MATCH_PARENT
                )
                this.id = View.generateViewId()
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setMainFont(20.0f, navRatio)
                setTextColor(ZLColor.blackDeep)
            }
            bgCard.addView(gameNameView)

            val contentSet = ConstraintSet()
            // Cloned only after both children are added, so the connections below can refer to
            // their ids.
            contentSet.clone(bgCard)
            contentSet.connect(colorBlock.id, ConstraintSet.START, bgCard.id, ConstraintSet.START)
            contentSet.connect(gameNameView.id, ConstraintSet.START, colorBlock.id, ConstraintSet.END, dpToPxS(12, navRatio))
            contentSet.connect(gameNameView.id, ConstraintSet.END, bgCard.id, ConstraintSet.END, dpToPxS(30, navRatio))
            contentSet.applyTo(bgCard)
        }
    }

    /**
     * The order of this list is the display order, and position indexes into it directly.
     */
    private val gameNameArray = listOf(
        GameName.GameX01,
        GameName.StandardCricket,
        GameName.NoScoreCricket,
        GameName.Tactic,
        GameName.RandomCricket,
        GameName.CutThroat,
        GameName.AroundTheClock,
        GameName.JDC,
        GameName.Catch40,
        GameName.NineDartsDoubleOut,
        GameName.Practice99,
        GameName.RoundTheWorld,
        GameName.Bobs27,
        GameName.RandomCheckout,
        GameName.Practice170,
        GameName.CricketCountUp,
        GameName.CountUp,
        GameName.HammerCricket,
        GameName.HalfIt,
        GameName.Killer,
        GameName.Shanghai,
        GameName.Bermuda,
        GameName.Gotcha,
    )

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        // Uppercases with the app's chosen locale, so locale-specific casing rules apply, such as
        // the Turkish dotted capital I.
        holder.cell.gameNameView.text = gameNameArray[position].value.uppercase(LanguageManager.locale)

        // The groups are checked in order: x01, then cricket, then practice. A game found in more
        // than one group takes the earlier colour, and a game in none gets the colorful_bar
        // drawable. Every branch sets the stripe, so a recycled cell never keeps the previous
        // row's colour.
        when {
            GameType.x01Types.contains(gameNameArray[position]) -> holder.cell.colorBlock.setBackgroundColor(
                ZLColor.redSoft)
            GameType.cricketTypes.contains(gameNameArray[position]) -> holder.cell.colorBlock.setBackgroundColor(
                ZLColor.blackSoft)
            GameType.practiceTypes.contains(gameNameArray[position]) -> holder.cell.colorBlock.setBackgroundColor(
                ZLColor.zoneDeep)
            else -> holder.cell.colorBlock.setBackgroundResource(R.drawable.colorful_bar)
        }

        // The listener is replaced on every bind, so a reused cell reports its current game and
        // not the one it showed before.
        holder.cell.setOnClickListener {
            listener.onItemClick(gameNameArray[position])
        }
    }

    /**
     * viewType is ignored, because every row uses the same Cell layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        val cell = Cell(context)
        return CellHolder(cell)
    }

    override fun getItemCount(): Int = gameNameArray.size

    /**
     * Implemented by the host to receive the tapped game.
     */
    interface OnItemClickListener {
        fun onItemClick(gameName: GameName)
    }
}
