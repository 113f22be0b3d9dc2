package com.obvodor.dartsmind.statsPage

import android.view.View
import androidx.fragment.app.findFragment
import androidx.navigation.fragment.findNavController
import app.nav.LegDetailAction
import cn.leancloud.LCObject
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameHistory.tmpLegDetailLeg
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLFragment

/**
 * Opens the leg detail page for the best leg of a stats table row. The leg is handed over in
 * tmpLegDetailLeg (the page downloads the full leg by its id); the row's stats name is shown as
 * the leg's description ("Best PPD"). Deleting is not offered from here.
 */
class StatsBestLegListener(private val statsView: View) : PlayerStatsTableAdapter.OnItemClickListener {
    override fun bestLegTapped(statsKey: StatsKey, legInfo: LCObject?) {
        legInfo ?: return
        val fragment = statsView.findFragment<ZLFragment>()
        fragment.doIfPageActive {
            tmpLegDetailLeg = legInfo
            fragment.findNavController().navigate(LegDetailAction(false, statsView.context.getString(R.string.best) + " " + statsKey.displayText(statsView.context)))
        }
    }
}
