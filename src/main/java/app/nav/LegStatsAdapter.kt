/*
 * Reads saved leg records for twelve local player slots once, at construction, for both X01 and
 * standard cricket, and stores a per-slot average and leg count. Slot i (0-based) always stands
 * for player id "localPlayer_{i+1}", and that index is shared by the four lists, by
 * GameSettings.localPlayerNames and by the adapter position. onCreateViewHolder wraps a fresh
 * PlayerStatsRowView, and onBindViewHolder formats the stored numbers into it and wires a tap to
 * open that player's stats. The averages are not recomputed on later binds.
 */
package app.nav

import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.appSupport.MyApp
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.setAvatar
import com.obvodor.dartsmind.appSupport.xDecimalStr
import com.obvodor.dartsmind.gameLogic.LegSaverForLP
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.LanguageManager
import java.util.Locale

class LegStatsAdapter(val context: Context, val listener: LocalPlayersHolder): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null means the slot has no saved X01 legs, and the row then shows "-".
     */
    val x01Averages = ArrayList<Double?>(12).apply {
        repeat(12) { add(null) }
    }
    /**
     * Number of legs that went into the average, at most 100; 0 means none and leaves the leg
     * label empty.
     */
    val x01Legs = ArrayList<Int>(12).apply {
        repeat(12) { add(0) }
    }

    val cricketAverages = ArrayList<Double?>(12).apply {
        repeat(12) { add(null) }
    }
    val cricketLegs = ArrayList<Int>(12).apply {
        repeat(12) { add(0) }
    }

    init {
        for(i in 1..12) {
            val pId = "localPlayer_$i"

            //X01
            val x01Stats = LegSaverForLP(pId, GameName.GameX01, null).readLegStatsFromDevice(null)
            // For an empty result the slot keeps its null average and 0 legs.
            if(x01Stats.isNotEmpty()) {
                // Only the first 100 records, in the order the reader returns them, are summed.
                x01Legs[i-1] = minOf(x01Stats.size, 100)
                var totalScore: Double = 0.0
                var totalTurns: Double = 0.0
                // Column 1 and column 2 are summed separately and divided once, so this is a ratio
                // of totals rather than a mean of per-leg ratios: records with (501, 15) and (501,
                // 17) give 1002 / 32 = 31.3125.
                for(j in 0..<x01Legs[i-1]) {
                    totalScore += x01Stats[j][1]
                    totalTurns += x01Stats[j][2]
                }
                // Guards the division so a zero total shows 0.0 instead of NaN or Infinity.
                x01Averages[i-1] = if(totalTurns == 0.0) 0.0 else (totalScore/totalTurns)
            }

            //Cricket
            val cricketStats = LegSaverForLP(pId, GameName.StandardCricket, null).readLegStatsFromDevice(null)
            if(cricketStats.isNotEmpty()) {
                cricketLegs[i-1] = minOf(cricketStats.size, 100)
                var totalMarks: Double = 0.0
                var totalTurns: Double = 0.0
                for(j in 0..<cricketLegs[i-1]) {
                    totalMarks += cricketStats[j][1]
                    totalTurns += cricketStats[j][2]
                }
                cricketAverages[i-1] = if(totalTurns == 0.0) 0.0 else (totalMarks/totalTurns)
            }
        }
    }

    /**
     * Fixed at twelve to match the list sizes and slot ids built in init.
     */
    override fun getItemCount(): Int {
        return 12
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holds because onCreateViewHolder only returns ListViewHolder.
        val viewHolder = holder as ListViewHolder
        val ppdLabel = StatsKey.PPD.displayText(context)
        // When usePPD is off the stored ratio is tripled before formatting, so 31.3125 is shown
        // from 93.9375.
        var x01Average = if(x01Averages[position] == null) "-"
                else {
                    if(GameSettings.usePPD) x01Averages[position]!!.xDecimalStr()
                    else ((x01Averages[position]!! * 3).xDecimalStr())
                }

        val x01String = "X01 $ppdLabel: $x01Average"

        val cricketName = GameSettings.getAbbrGameNameString(GameName.StandardCricket, null, VsType.AtLocal).uppercase(Locale.ROOT)
        val mprLabel = StatsKey.MPR.displayText(context)
        val cricketAverage = if(cricketAverages[position] == null) "-"
            else cricketAverages[position]!!.xDecimalStr()

        val cricketString = "$cricketName $mprLabel: $cricketAverage"

        // Position 0 maps to "localPlayer_1".
        val pId = "localPlayer_${position + 1}"

        viewHolder.item.apply {
            nameView.text = GameSettings.localPlayerNames[position].uppercase(LanguageManager.locale)
            avatar.playerId = pId
            setAvatar(avatar.avatarImage, pId)
            x01AveView.text = x01String
            // Empty for 0 legs, the singular string for 1, and the xLegs format filled with the
            // count otherwise, all uppercased.
            x01FromXLegsLabel.text = if(x01Legs[position] == 0) ""
            else if(x01Legs[position] == 1) {"(${context.getString(R.string.oneLeg).uppercase(Locale.ROOT)})"}
            else "(${context.getString(R.string.xLegs, x01Legs[position].toString()).uppercase(Locale.ROOT)})"

            cricketAveView.text = cricketString
            cricketFromXLegsLabel.text = if(cricketLegs[position] == 0) ""
            else if(cricketLegs[position] == 1) {"(${context.getString(R.string.oneLeg).uppercase(Locale.ROOT)})"}
            else "(${context.getString(R.string.xLegs, cricketLegs[position].toString()).uppercase(Locale.ROOT)})"

            // A tapped slot opens that local player's stats (slot 0 is "localPlayer_1").
            setOnClickListener {
                // Navigation is only attempted while the page is active and the current
                // destination is still the local players screen.
                listener.fragment.doIfPageActive {
                    if (MyApp.mainActivity?.getCurrentDestinationId() == R.id.localPlayers_destination) {
                        listener.fragment.findNavController().navigate(LocalPlayersToPlayerStatsDirections("localPlayer_${position + 1}"))
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The same view becomes the holder's item so onBindViewHolder can reach its child views.
        val statsRowView = PlayerStatsRowView(context)

        return ListViewHolder(statsRowView).apply {
            item = statsRowView
        }
    }
}
