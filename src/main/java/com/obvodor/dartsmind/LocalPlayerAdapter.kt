/*
 * Shows twelve fixed local player slots in a RecyclerView, each as a card with the player's name,
 * an avatar on the right, an X01 average and a cricket MPR, each average followed by how many legs
 * it covers. When the adapter is built, the init block reads each slot's saved leg stats for X01
 * and StandardCricket through LegSaverForLP and reduces them to one ratio and a leg count. These
 * are cached in four lists indexed by slot. onBindViewHolder only formats those cached values, so
 * stats saved after the adapter is built show up only in a new adapter. A tap on a card passes the
 * slot's index to the listener.
 */
package com.obvodor.dartsmind

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.gameLogic.LegSaverForLP
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.setAvatar
import com.obvodor.dartsmind.appSupport.xDecimalStr
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

class LocalPlayerAdapter(private val context: Context, private val listener: OnItemClickListener) : RecyclerView.Adapter<LocalPlayerAdapter.CellHolder>() {

    /**
     * Builds the whole card in code with no XML. Every child gets a generated id because the
     * ConstraintSet calls below link views by id.
     */
    class Cell(context: Context) : ConstraintLayout(context) {

        /**
         * Avatar diameter: 52dp, scaled through navRatio like every other size in this file.
         */
        private val avatarD = 52.dpToPxS(navRatio)

        private val bgCard = ConstraintLayout(context).apply {
            // A size of 0 by 0 lets the constraints in init set both dimensions, stretching the
            // card to all four edges of the cell minus the margins.
            layoutParams = LayoutParams(0, 0)
            id = View.generateViewId()
            background = createRippleDrawable(ZLColor.grayLight, ZLColor.grayRipple_soft, 6.dpToPxS(navRatio))
        }
        /**
         * onBindViewHolder calls setPlayerId with the slot's id on every bind, so the id given
         * here is replaced before the cell is shown with data.
         */
        val avatar = PlayerAvatar(context, avatarD, "emptyPlayerId").apply {
            id = View.generateViewId()
            preventInteraction()
        }
        private val stackLayout = ConstraintLayout(context).apply {
            // Width 0 makes the label stack fill the space between the card's left edge and the
            // avatar, as set by the last ConstraintSet.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
        }
        val nameView = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setMainFont(18F, navRatio)
            setTextColor(ZLColor.blackSoft)
        }
        val x01AveView = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setMainFont(16F, navRatio)
            setTextColor(ZLColor.grayDeep)
        }
        /**
         * Placed to the right of x01AveView and centred on it vertically, so the leg count reads
         * as a suffix to the average.
         */
        val x01FromXLegsLabel = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setMainFont(12F, navRatio, true)
            setTextColor(ZLColor.graySoft)
        }
        val cricketAveView = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setMainFont(16F, navRatio, true)
            setTextColor(ZLColor.grayDeep)
        }
        val cricketFromXLegsLabel = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setMainFont(12F, navRatio, true)
            setTextColor(ZLColor.graySoft)
        }

        init {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 84.dpToPxS(navRatio))
            id = View.generateViewId()

            addView(bgCard)
            // clone() copies only the children already added, so each addView has to come before
            // its ConstraintSet is built.
            ConstraintSet().apply {
                clone(this@Cell)
                // Portrait phones leave a 4dp gap under each card and other layouts leave 10dp.
                // ZLDevice is read when the cell is constructed, not when it is bound.
                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT && !ZLDevice.isPadSize) {
                    connect(bgCard.id, ConstraintSet.LEFT, this@Cell.id, ConstraintSet.LEFT, 2.dpToPxS(navRatio))
                    connect(bgCard.id, ConstraintSet.RIGHT, this@Cell.id, ConstraintSet.RIGHT, 2.dpToPxS(navRatio))
                    connect(bgCard.id, ConstraintSet.TOP, this@Cell.id, ConstraintSet.TOP)
                    connect(bgCard.id, ConstraintSet.BOTTOM, this@Cell.id, ConstraintSet.BOTTOM, 4.dpToPxS(navRatio))
                }else {
                    connect(bgCard.id, ConstraintSet.LEFT, this@Cell.id, ConstraintSet.LEFT, 2.dpToPxS(navRatio))
                    connect(bgCard.id, ConstraintSet.RIGHT, this@Cell.id, ConstraintSet.RIGHT, 2.dpToPxS(navRatio))
                    connect(bgCard.id, ConstraintSet.TOP, this@Cell.id, ConstraintSet.TOP)
                    connect(bgCard.id, ConstraintSet.BOTTOM, this@Cell.id, ConstraintSet.BOTTOM, 10.dpToPxS(navRatio))
                }
            }.applyTo(this)

            bgCard.addView(avatar)

            /* stacked labels */
            bgCard.addView(stackLayout)
            stackLayout.addView(nameView)
            stackLayout.addView(x01AveView)
            stackLayout.addView(x01FromXLegsLabel)
            stackLayout.addView(cricketAveView)
            stackLayout.addView(cricketFromXLegsLabel)

            ConstraintSet().apply {
                clone(stackLayout)

                /* labels */
                connect(nameView.id, ConstraintSet.TOP, stackLayout.id, ConstraintSet.TOP)
                connect(nameView.id, ConstraintSet.LEFT, stackLayout.id, ConstraintSet.LEFT)

                // The rows stack downward: name, then X01 average with its leg count, then cricket
                // average with its leg count.
                connect(x01AveView.id, ConstraintSet.TOP, nameView.id, ConstraintSet.BOTTOM, 2.dpToPxS(navRatio))
                connect(x01AveView.id, ConstraintSet.LEFT, stackLayout.id, ConstraintSet.LEFT)
                connect(x01FromXLegsLabel.id, ConstraintSet.LEFT, x01AveView.id, ConstraintSet.RIGHT, 7.dpToPxS(navRatio))
                connect(x01FromXLegsLabel.id, ConstraintSet.TOP, x01AveView.id, ConstraintSet.TOP)
                connect(x01FromXLegsLabel.id, ConstraintSet.BOTTOM, x01AveView.id, ConstraintSet.BOTTOM)


                connect(cricketAveView.id, ConstraintSet.TOP, x01AveView.id, ConstraintSet.BOTTOM, -1.dpToPxS(navRatio))
                connect(cricketAveView.id, ConstraintSet.LEFT, stackLayout.id, ConstraintSet.LEFT)
                connect(cricketFromXLegsLabel.id, ConstraintSet.LEFT, cricketAveView.id, ConstraintSet.RIGHT, 7.dpToPxS(navRatio))
                connect(cricketFromXLegsLabel.id, ConstraintSet.TOP, cricketAveView.id, ConstraintSet.TOP)
                connect(cricketFromXLegsLabel.id, ConstraintSet.BOTTOM, cricketAveView.id, ConstraintSet.BOTTOM)
            }.applyTo(stackLayout)

            // avatar at the right edge, labels between the left edge and the avatar
            ConstraintSet().apply {
                clone(bgCard)

                // The 2dp top margin against a zero bottom margin sets the avatar slightly below
                // the card's vertical centre.
                connect(avatar.id, ConstraintSet.RIGHT, bgCard.id, ConstraintSet.RIGHT, 14.dpToPxS(navRatio))
                connect(avatar.id, ConstraintSet.TOP, bgCard.id, ConstraintSet.TOP, 2.dpToPxS(navRatio))
                connect(avatar.id, ConstraintSet.BOTTOM, bgCard.id, ConstraintSet.BOTTOM)

                connect(stackLayout.id, ConstraintSet.TOP, bgCard.id, ConstraintSet.TOP)
                connect(stackLayout.id, ConstraintSet.BOTTOM, bgCard.id, ConstraintSet.BOTTOM)
                connect(stackLayout.id, ConstraintSet.LEFT, bgCard.id, ConstraintSet.LEFT, 14.dpToPxS(navRatio))
                // Ending the stack 14dp before the avatar keeps long names from running under it.
                // The top and bottom links centre the stack vertically.
                connect(stackLayout.id, ConstraintSet.RIGHT, avatar.id, ConstraintSet.LEFT, 14.dpToPxS(navRatio))

            }.applyTo(bgCard)
        }
    }

    class CellHolder(var cell: Cell) : RecyclerView.ViewHolder(cell)

    /**
     * Receives the zero-based slot index, which matches the number in the player id minus one.
     */
    interface OnItemClickListener {
        fun onItemClick(index: Int)
    }

    /**
     * Per-slot X01 ratio, or null when no X01 legs are stored for that slot. Null later shows as
     * "-".
     */
    private val ppdData: MutableList<Double?> = MutableList(12) { null }
    /**
     * Number of X01 legs behind the ratio: 0 when none are stored, and never more than 100.
     */
    private var x01FromXLegsAmount: MutableList<Int>  = MutableList(12) { 0 }

    private val mprData: MutableList<Double?> = MutableList(12) { null }
    private var cricketFromXLegsAmount: MutableList<Int>  = MutableList(12) { 0 }

    init {
        // Slot i uses id "localPlayer_i" and list index i-1. onBindViewHolder rebuilds the same id
        // as position+1.
        for (i in 1..12) {
            val playerId = "localPlayer_$i"

            val legSaverX01 = LegSaverForLP(playerId, GameName.GameX01, null)
            // Each returned row is read at index 1 for the total and index 2 for the throw count.
            // Only the first entries, up to the 100 cap, are used.
            legSaverX01.readLegStatsFromDevice(null).let {
                if (it.isNotEmpty()){
                    // For example, 150 stored legs give 100, and 3 stored legs give 3.
                    x01FromXLegsAmount[i-1] = minOf(100, it.size)
                    val ppd: Double; var summ = 0.0; var summThrowns = 0.0
                    for (l in 0 ..< x01FromXLegsAmount[i-1]) {
                        summ += it[l][1]
                        summThrowns += it[l][2]
                    }; ppd = if (summThrowns == 0.0) 0.0 else summ / summThrowns
                    ppdData[i-1] = ppd
                }
            }

            // Same reduction for StandardCricket legs, filling mprData and cricketFromXLegsAmount.
            val legSaverHC = LegSaverForLP(playerId, GameName.StandardCricket, null)
            legSaverHC.readLegStatsFromDevice(null).let {
                if (it.isNotEmpty()){
                    cricketFromXLegsAmount[i-1] = minOf(100, it.size)
                    val mpr: Double; var summ = 0.0; var summThrowns = 0.0
                    for (l in 0 ..< cricketFromXLegsAmount[i-1]) {
                        summ += it[l][1]
                        summThrowns += it[l][2]
                    }; mpr = if (summThrowns == 0.0) 0.0 else summ / summThrowns
                    mprData[i-1] = mpr
                }
            }

        }
    }

    /**
     * There is a single view type, so every holder wraps a freshly built Cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        val cell = Cell(context)
        return CellHolder(cell)
    }

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        val ppdText = StatsKey.PPD.displayText(context)
        // With usePPD the per-dart value is shown; otherwise it is tripled for a three-dart
        // figure. For example, 2.25 becomes 6.75 before xDecimalStr formats it.
        val ppdValueText = if (ppdData[position] == null) "-" else { if (GameSettings.usePPD) ppdData[position]!!.xDecimalStr() else (ppdData[position]!!*3).xDecimalStr() }

        val x01FullAverageLabelText = "X01 $ppdText: $ppdValueText"
        // The cricket label is the abbreviated StandardCricket name in upper case followed by the
        // MPR text.
        val mprText = "${GameSettings.getAbbrGameNameString(GameName.StandardCricket, null, VsType.AtLocal).uppercase()} ${StatsKey.MPR.displayText(context)}"
        val mprValueText: String = if (mprData[position] == null) "-" else mprData[position]!!.xDecimalStr()
        val cricketFullAverageLabelText = "$mprText: $mprValueText"

        // Indexed by position, so GameSettings.localPlayerNames needs at least 12 entries.
        holder.cell.nameView.text = GameSettings.localPlayerNames[position].uppercase(LanguageManager.locale)
        val playerId = "localPlayer_${position+1}"
        holder.cell.avatar.setPlayerId(playerId)
        setAvatar(holder.cell.avatar.avatarImage, playerId)
        holder.cell.x01AveView.text = x01FullAverageLabelText
        // A count of 0 shows nothing, 1 uses the oneLeg string, and higher counts fill xLegs with
        // the number.
        holder.cell.x01FromXLegsLabel.text =  if (x01FromXLegsAmount[position] == 0) "" else if  (x01FromXLegsAmount[position] == 1) "(${context.getString(R.string.oneLeg).uppercase()})" else  "(${context.getString(R.string.xLegs, x01FromXLegsAmount[position].toString()).uppercase()})"
        holder.cell.cricketAveView.text = cricketFullAverageLabelText
        holder.cell.cricketFromXLegsLabel.text = if (cricketFromXLegsAmount[position] == 0) "" else if (cricketFromXLegsAmount[position] == 1) "(${context.getString(R.string.oneLeg).uppercase()})" else  "(${context.getString(R.string.xLegs, cricketFromXLegsAmount[position].toString()).uppercase()})"
        // Holders are reused, so the click listener is set again on every bind, capturing the
        // position being bound.
        holder.cell.setOnClickListener({ listener.onItemClick(position) })
    }

    override fun getItemCount(): Int {
        // Must stay equal to the size of the four stat lists and to the 1..12 id range read in
        // init.
        return 12
    }
}
