/*
 * Builds a rounded card with a title and one column per stat, then fills the values from up to 100
 * recent legs fetched from LeanCloud. The shared UserMiniStatsViewModel comes from the delegate.
 * It owns the downloaded legs and the in-progress flag, and keeps a weak link to the view bound
 * most recently. Attaching to the window either redraws from the stored legs or starts the
 * download. The result goes through the model to the bound view, which pulls out this player's
 * rows and passes them to the subclass's calculation hook.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.legInfoQueryStartDate
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.removeDuplicatedLegs
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

/**
 * A card with the game's name and a row of stats of the player's recent 100 legs of that game.
 * Each subclass names its stats (getStatsKeys, getTitleLabelStrings) and computes their values
 * from the legs' legStats rows (calculateStatsValue; Around the Clock also reads
 * eachNumberResults). The legs stay in the model, so a recreated view does not download them again.
 */
abstract class UserMiniStatsView(context: Context, val playerId: String, val gameName: GameName) : ConstraintLayout(context) {

    /**
     * Set only by setDelegate. Until then onAttachedToWindow returns at once, so setDelegate must
     * run before the view is attached for any stats to load.
     */
    lateinit var model: UserMiniStatsViewModel
    private var delegate: WeakReference<UserMiniStatsModelDelegate>? = null

    private val titleLabel = TextView(context)
    val allStatsBox = LinearLayout(context)
    /**
     * Name labels in column order, parallel to statsValueLabels and to getTitleLabelStrings.
     */
    val statsNameLabels = mutableListOf<TextView>()
    /**
     * Value labels in column order; setStatsValues pairs each one with getStatsKeys by index.
     */
    private val statsValueLabels = mutableListOf<TextView>()

    /**
     * Must list keys in the same order as getTitleLabelStrings, since index i of the keys, the
     * titles and the values all refer to the same column.
     */
    abstract fun getStatsKeys(): List<StatsKey>

    /**
     * Called from this class's init block, before the subclass's own properties are initialized,
     * so an implementation must not rely on them.
     */
    abstract fun getTitleLabelStrings(): List<String>

    /**
     * Both hooks do nothing by default, and updateUIByLegInfoArray calls only the one that matches
     * gameName. A subclass that leaves its game's hook alone keeps showing the initial dashes.
     */
    open fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {}

    open fun calculateStatsValueForATC(statsArray: List<List<Double>>, eachNumberResultsArray: List<List<List<Int>>>, forCurrentPeriod: Boolean) {}

    init {
        // as wide as the constraints of the page that adds it allow
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        background = GradientDrawable().apply {
            cornerRadius = dpToPxS(6).toFloat()
            setColor(ZLColor.blackSoft)
        }

        titleLabel.apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            setMainFont(15f, navRatio, true)
            setTextColor(Color.WHITE)
            text = gameName.value.uppercase()
        }
        addView(titleLabel)

        allStatsBox.apply {
            // Width 0 together with the left and right constraints below makes the box span the
            // whole card.
            layoutParams = LayoutParams(0, dpToPxS(64, navRatio))
            id = View.generateViewId()
            orientation = LinearLayout.HORIZONTAL
        }
        addView(allStatsBox)

        // One column per stat: the value above its name.
        getTitleLabelStrings().forEach { title ->
            val column = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            }
            val valueLabel = TextView(context).apply {
                setMainFont(22f, navRatio, true)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                maxLines = 1
                text = "-"
            }
            val nameLabel = TextView(context).apply {
                setMainFont(11f, navRatio)
                setTextColor(ZLColor.graySoft)
                gravity = Gravity.CENTER
                maxLines = 2
                text = title.uppercase()
            }
            column.addView(valueLabel)
            column.addView(nameLabel)
            allStatsBox.addView(column)
            statsValueLabels.add(valueLabel)
            statsNameLabels.add(nameLabel)
        }

        // Cloned only after every child is added, so the set holds their generated ids.
        ConstraintSet().also {
            it.clone(this)
            it.connect(titleLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(8, navRatio))
            it.connect(titleLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(10))
            it.connect(allStatsBox.id, ConstraintSet.TOP, titleLabel.id, ConstraintSet.BOTTOM, dpToPxS(4, navRatio))
            it.connect(allStatsBox.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(allStatsBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.connect(allStatsBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(8, navRatio))
            it.applyTo(this)
        }
    }

    /**
     * Takes the model for this game from the delegate and binds it to this view.
     */
    fun setDelegate(delegate: WeakReference<UserMiniStatsModelDelegate>) {
        this.delegate = delegate
        // If the delegate is gone or has no model for this game, model stays unset and the card
        // keeps its dashes.
        val model = delegate.get()?.getModel(gameName) ?: return
        this.model = model
        // The model keeps only a weak link to the latest view, so a download started for an
        // earlier view updates this one.
        model.userMiniStatsView = WeakReference(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!::model.isInitialized) return
        // Legs already held by the model are reused. Otherwise a download starts, unless one is
        // already running for the same model.
        if (model.legInfoArray != null) {
            updateUIByLegInfoArray()
        } else if (!model.downloadingInProgress) {
            downloadLegs()
        }
    }

    private fun downloadLegs() {
        val query = LCQuery<LCObject>(gameName.serverLegInfoClassName())
        query.whereEqualTo("playerIds", playerId)
        query.whereNotEqualTo("deleteLegPlayerIds", playerId)
        // Only legs that ended after the date from legInfoQueryStartDate are returned, newest
        // first, at most 100.
        query.whereGreaterThan("legEndDate", legInfoQueryStartDate(playerId, gameName, null))
        query.orderByDescending("legEndDate")
        query.limit = 100
        query.selectKeys(listOf("legStats", "eachNumberResults", "playerIds", "legEndDate", "objectId"))
        // Falls back to the library's local cache when the network request fails.
        query.cachePolicy = LCQuery.CachePolicy.NETWORK_ELSE_CACHE

        // Set before subscribing, so a view attached while the request runs does not start a
        // second one.
        model.downloadingInProgress = true
        query.findInBackground().subscribe(object : Observer<List<LCObject>> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(legs: List<LCObject>) {
                // Duplicates are dropped before storing, so every view bound to this model later
                // reads the reduced list.
                model.legInfoArray = removeDuplicatedLegs(legs, gameName)
                model.downloadingInProgress = false
                model.userMiniStatsView?.get()?.updateUIByLegInfoArray()
            }

            override fun onError(e: Throwable) {
                // legInfoArray stays null, so the subclass gets empty lists now, and the next
                // attach tries the download again.
                model.downloadingInProgress = false
                model.userMiniStatsView?.get()?.updateUIByLegInfoArray()
            }

            override fun onComplete() {}
        })
    }

    /**
     * Takes this player's row from each leg (the index of the player in playerIds) and hands the
     * rows to the subclass.
     */
    @Suppress("UNCHECKED_CAST")
    private fun updateUIByLegInfoArray() {
        val legStatsArray = mutableListOf<List<Double>>()
        val eachNumberResultsArray = mutableListOf<List<List<Int>>>()
        model.legInfoArray?.forEach { leg ->
            val index = (leg["playerIds"] as? List<String>)?.indexOf(playerId) ?: -1
            if (index < 0) return@forEach
            val legStats = (leg["legStats"] as? List<List<Number>>)?.getOrNull(index) ?: return@forEach
            legStatsArray.add(legStats.map { it.toDouble() })
            val eachNumberResults = (leg["eachNumberResults"] as? List<List<List<Number>>>)?.getOrNull(index)
            // An empty list is added when per-number results are missing, so both arrays keep the
            // same length and the same leg order.
            eachNumberResultsArray.add(eachNumberResults?.map { row -> row.map { it.toInt() } } ?: listOf())
        }

        if (gameName == GameName.AroundTheClock) {
            // true marks the current period; createEmptyValue ignores calls made with false.
            calculateStatsValueForATC(legStatsArray, eachNumberResultsArray, true)
        } else {
            calculateStatsValue(legStatsArray, true)
        }
    }

    /**
     * Shows each value formatted for its stat key; a null value shows "-".
     */
    fun setStatsValues(values: List<Double?>) {
        val keys = getStatsKeys()
        statsValueLabels.forEachIndexed { i, label ->
            val key = keys.getOrNull(i) ?: return@forEachIndexed
            label.text = statsValueStringFromKey(key, mapOf(key to values.getOrNull(i)))
        }
    }

    fun createEmptyValue(forCurrentPeriod: Boolean) {
        if (!forCurrentPeriod) return
        // Puts back the same dash every value label shows when the card is created.
        statsValueLabels.forEach { it.text = "-" }
    }
}
