/*
 * Shows a fixed list of games as RecyclerView rows, each a GameNameItemView with the game's name
 * in upper case and a colour block marking its family. A tap on a row passes that game to the
 * RulesListFragmentHolder's gotoRuleDetail.
 */
package app.nav

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.zlSupport.ZLColor
import java.util.Locale

class GameListAdapter(val context: Context, private val listener: RulesListFragmentHolder)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This order is the row order; an adapter position is an index into this list.
     */
    val games = listOf(
        GameName.GameX01,
        GameName.StandardCricket,
        GameName.NoScoreCricket,
        GameName.Tactic, GameName.RandomCricket, GameName.CutThroat,
        GameName.AroundTheClock,
        GameName.JDC,
        GameName.Checkout41to60,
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
        GameName.Gotcha
    )

    override fun getItemCount() = games.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ListItemViewHolder.
        val model = (holder as ListItemViewHolder).listItemModel
        with(model) {
            // Locale.ROOT makes upper-casing independent of the device locale, so for example an
            // "i" never becomes a Turkish dotted capital.
            gameNameView.text = games[position].value.uppercase(Locale.ROOT)
            // Checks run in order, so a game found in several sets takes the first match: x01 red,
            // then cricket black, then practice; a game in none gets the colourful bar drawable.
            when {
                games[position] in GameType.x01Types -> colorBlock.setBackgroundColor(ZLColor.redSoft)
                games[position] in GameType.cricketTypes -> colorBlock.setBackgroundColor(ZLColor.blackSoft)
                games[position] in GameType.practiceTypes -> colorBlock.setBackgroundColor(ZLColor.zoneDeep)
                else -> colorBlock.setBackgroundResource(R.drawable.colorful_bar)
            }

            /**
             * Click rule
             */
            setOnClickListener {
                // The position captured at bind time picks the game reported on click.
                listener.gotoRuleDetail(games[position])
            }

        }

    }

    /**
     * All rows share one view type; the holder keeps the item view in listItemModel so
     * onBindViewHolder can reach it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = GameNameItemView(context)
        val holder = ListItemViewHolder(item)
        holder.listItemModel = item
        return holder
    }
}
