/*
 * Builds a settings list for a RecyclerView from an ordered list of localized title strings, with
 * literal "spacer" entries between groups. updateTitleArray picks that list from login state,
 * camera ability and subscription. getItemViewType turns each title into one of four row layouts,
 * onCreateViewHolder builds the matching view, and onBindViewHolder resets a recycled row and then
 * fills it by comparing its title with string resources. Some rows hold segmented controls that
 * write straight into GameSettings and the game-settings preferences, and two rows hold labels the
 * host refreshes through updateACLLabel and updateFocusTimeLabel.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCUser

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.OnlineGameACL
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.xDecimalStr
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.onlineGame.focusManager
import com.obvodor.dartsmind.zlSupport.DVAbilityCode
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.checkCameraMicrophonePermission
import com.obvodor.dartsmind.zlSupport.secondsToTimeString
import com.obvodor.dartsmind.zlSupport.setMainFont

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Row identity is the displayed text, so everything here depends on the same Context resources.
 * updateTitleArray only replaces the list and calls no notify method, so a caller that rebuilds it
 * after the list is shown must also notify the RecyclerView.
 */
class PreferenceAdapter(
    val context: Context,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<PreferenceAdapter.CellHolder>() {

    /**
     * Starts as a detached placeholder so updateFocusTimeLabel can run before the focus row is
     * bound. Each bind of that row swaps in the new label.
     */
    private var timeLabel : TextView = TextView(context)
    /**
     * Same placeholder role as timeLabel, for the ACL row and updateACLLabel.
     */
    private var aclLabel : TextView = TextView(context)

    // callbacks to the screen that hosts the list
    interface OnItemClickListener {
        fun onAvgTypeChanged() // change between PPD and PPR
        // info is the tapped row's title String, including for the release-notes row. Spacer rows
        // never call it because they get no click listener.
        fun onItemClick(info: Any?) // click row
    }

    /**
     * These four view-type codes only need to differ from each other. onCreateViewHolder treats
     * any code other than normal, spacer or two-line as release notes.
     */
    private val normalCell = 1
    private val spacerCell = 2
    private val releaseNotesCell = 3
    private val twoLineCell = 4

    /**
     * Order here is display order. The "spacer" literal is a marker, not a resource string, and
     * two rows with the same localized text would be bound the same way.
     */
    private var titleArray = listOf<String>()

    /**
     * Fills the list during construction so getItemCount is valid before the first layout pass.
     */
    init {
        updateTitleArray()
    }

    /**
     * The spacer check comes first, then release notes, then coins, and everything else is normal.
     * For example, the coins title gives 4 (twoLineCell) and "spacer" gives 2. Each call reloads
     * the string resources to compare.
     */
    override fun getItemViewType(position: Int): Int {
        return if (titleArray[position] == "spacer") {
            spacerCell
        } else if (titleArray[position] == context.getString(R.string.releaseNotes)){
            releaseNotesCell
        } else if (titleArray[position] == context.getString(R.string.coins)){
            twoLineCell
        } else {
            normalCell
        }
    }

    override fun getItemCount(): Int {
        return titleArray.size
    }

    /**
     * Holders are recycled, so each bind first resets the shared Cell state (right-side views,
     * padding, enabled flag, arrow, divider) and only then applies the title's branch. Without the
     * reset, a row could keep another row's switch or hidden divider. The casts rely on
     * getItemViewType having chosen the matching view class.
     */
    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        // Spacer rows have no title, listener or state to bind.
        if (titleArray[position] == "spacer") return
        // ReleaseNotesCell is not a Cell, so it returns before the Cell casts below, which would
        // throw ClassCastException on it.
        if (titleArray[position] == context.getString(R.string.releaseNotes)){
            holder.cell.setOnClickListener {
                listener.onItemClick(titleArray[position])
            }
            (holder.cell as ReleaseNotesCell).box.setPadding(ZLDevice.uiInsetL,0,0,0)
            return
        }

        (holder.cell as Cell).titleView.text = titleArray[position]
        (holder.cell as Cell).arrowIndicator.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.tiny_arrow, context.theme))

        holder.cell.setOnClickListener {
            listener.onItemClick(titleArray[position])
        }
        // reset cell
        (holder.cell as Cell).rightView.removeAllViews()
        // Applies the device's left inset on every bind.
        holder.cell.setPadding(ZLDevice.uiInsetL,0,0,0)
        // Control rows set this to false, so it must be restored before a recycled view shows an
        // ordinary row.
        holder.cell.isEnabled = true
        (holder.cell as Cell).arrowIndicator.visibility = View.VISIBLE

        (holder.cell as Cell).line.visibility = View.VISIBLE

        if (titleArray[position] == context.getString(R.string.coins)){
            with (holder.cell as TwoLineCell){
                // Appends the current coin balance, formatted by xDecimalStr, to the title.
                titleView.text = context.getString(R.string.coins) + " (" + xDecimalStr(AppVars.coinsAmount.toDouble()) + ")"
                // The safe cast gives null when the user is signed out, the field is missing or it
                // is not an Int, and null is treated like a count under 5. For example, 3 shows
                // the subtitle and 5 hides it.
                val inviteAmount = LCUser.currentUser()?.get("inviteAmount") as? Int
                if (inviteAmount == null || inviteAmount < 5){
                    // The bottom padding lifts the title so the subtitle, which has top padding,
                    // sits below it in the same space.
                    titleView.setPadding(0,0,0,dpToPxS(13, navRatio))
                    subTitleView.text = context.getString(R.string.inviteFriendsToGetFreeCoins)
                    subTitleView.visibility = View.VISIBLE
                } else {
                    // Clears the padding so that, with no subtitle, the title sits centered.
                    titleView.setPadding(0,0,0,0)
                    subTitleView.visibility = View.GONE
                }
                arrowIndicator.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.tiny_arrow_present, context.theme))
                line.visibility = View.GONE
            }
        } else if (titleArray[position] == context.getString(R.string.autoEnableDV)){
            // Index 0 is OFF and index 1 is ON, and only index 1 carries the pro-only tag.
            val control = ZLSegmentedControl(context, listOf("OFF", "ON"), 28, maxRatio = navRatio)
            control.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(88, navRatio), control.recommendedH)
            control.id = View.generateViewId()
            control.proOnlyLabelSize = ProOnlyLabelSize.Tiny
            control.showProOnlyTagAtIndex(listOf(1))
            control.currentIndex = if (GameSettings.autoEnableDV) 1 else 0
            control.bgColor = Color.WHITE
            control.strokeColor = ZLColor.graySoft
            // The choice is stored in GameSettings and under "autoEnableDVKey" only when camera
            // permission is already granted. Without it, choosing ON snaps the control back to OFF
            // and asks for camera and microphone permission, and choosing OFF stores nothing.
            control.onSelectLambda = { index, _ ->
                if (WeakReference(this@PreferenceAdapter).get() != null){
                    if (ZLDevice.hasCameraPermission){
                        GameSettings.autoEnableDV = index == 1
                        MyApp.sharedPref_gameSettings.edit() {
                            this.putBoolean("autoEnableDVKey", GameSettings.autoEnableDV)
                        }
                    } else {
                        if (index == 1) {
                            control.currentIndex = 0
                            checkCameraMicrophonePermission()
                        }
                    }
                }
            }
            (holder.cell as Cell).arrowIndicator.visibility = View.GONE
            (holder.cell as Cell).rightView.addView(control, 0)
            // A disabled view does not perform its click, so the row's own listener stays silent
            // and only the embedded control reacts.
            holder.cell.isEnabled = false
            (holder.cell as Cell).line.visibility = View.GONE
        } else if (titleArray[position] == context.getString(R.string.x01Average)){
            // Index 0 is PPD and index 1 is PPR, matching the usePPD mapping below.
            val control = ZLSegmentedControl(context, listOf("PPD", "PPR"), 28, maxRatio = navRatio)
            control.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(88, navRatio), control.recommendedH)
            control.id = View.generateViewId()
            control.currentIndex = if (GameSettings.usePPD) 0 else 1
            control.bgColor = Color.WHITE
            control.strokeColor = ZLColor.graySoft
            // Saves the choice under "usePPDKey" and then calls onAvgTypeChanged, so the host can
            // redraw averages after the setting is stored.
            control.onSelectLambda = { index, _ ->
                WeakReference(this@PreferenceAdapter).get()?.let { adapter ->
                    GameSettings.usePPD = index == 0
                    MyApp.sharedPref_gameSettings.edit() {
                        this.putBoolean("usePPDKey", GameSettings.usePPD)
                    }
                    adapter.listener.onAvgTypeChanged()
                }
            }
            (holder.cell as Cell).arrowIndicator.visibility = View.GONE
            (holder.cell as Cell).rightView.addView(control, 0)
            // Disabled for the same reason as the auto-enable row, so the row tap does not also
            // reach onItemClick.
            holder.cell.isEnabled = false
        } else if (titleArray[position] == context.getString(R.string.soundEffect)){
            // Same OFF/ON pattern, stored under "soundEffectOnKey" with no permission check.
            val control = ZLSegmentedControl(context, listOf("OFF", "ON"), 28, maxRatio = navRatio)
            control.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(88, navRatio), control.recommendedH)
            control.id = View.generateViewId()
            control.currentIndex = if (GameSettings.soundEffectOn) 1 else 0
            control.bgColor = Color.WHITE
            control.strokeColor = ZLColor.graySoft
            control.onSelectLambda = { index, _ ->
                if (WeakReference(this@PreferenceAdapter).get() != null){
                    GameSettings.soundEffectOn = index == 1
                    MyApp.sharedPref_gameSettings.edit() {
                        this.putBoolean("soundEffectOnKey", GameSettings.soundEffectOn)
                    }
                }
            }
            (holder.cell as Cell).arrowIndicator.visibility = View.GONE
            (holder.cell as Cell).rightView.addView(control, 0)
            holder.cell.isEnabled = false
            (holder.cell as Cell).line.visibility = View.GONE
        } else if (titleArray[position] == context.getString(R.string.whoCanSendMeInvite)){
            // A new label is created on every bind because the reset above removed the previous
            // one from rightView.
            val label = TextView(context)
            ViewHelpers.setupTextView(-2, -2, label)
            label.setTextColor(ZLColor.grayDeep)
            label.setMainFont(16f, navRatio)
            // Keeps a reference so the host can change the text later through updateACLLabel
            // without rebinding.
            aclLabel = label

            (holder.cell as Cell).arrowIndicator.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.tiny_arrow_present, context.theme))
            (holder.cell as Cell).arrowIndicator.visibility = View.VISIBLE
            (holder.cell as Cell).rightView.addView(aclLabel, 0)
            // Fills the text right away from the current AppVars value.
            updateACLLabel()
        } else if (titleArray[position] == context.getString(R.string.focusMode)){
            val label = TextView(context)
            ViewHelpers.setupTextView(-2, -2, label)
            label.setTextColor(ZLColor.grayDeep)
            label.setMainFont(16f, navRatio)
            // Keeps a reference so updateFocusTimeLabel can tick the countdown without rebinding
            // the row.
            timeLabel = label

            (holder.cell as Cell).arrowIndicator.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.tiny_arrow_present, context.theme))
            (holder.cell as Cell).arrowIndicator.visibility = View.VISIBLE
            (holder.cell as Cell).rightView.addView(timeLabel, 0)
            (holder.cell as Cell).line.visibility = View.GONE

            updateFocusTimeLabel()
        } else if (listOf(context.getString(R.string.rateTheApp), context.getString(R.string.followIns)).contains(titleArray[position])){
            // other app
            val arrowIndicator = (holder.cell as Cell).arrowIndicator
            // Rows that lead outside the app get a different arrow image from in-app rows.
            ViewHelpers.setImageFromResources(context, context.resources, R.drawable.tiny_arrow_to_other_app, arrowIndicator)
        } else if (listOf(context.getString(R.string.faq)).contains(titleArray[position])){
            (holder.cell as Cell).line.visibility = View.GONE
        } else {
            // has arrow indicator
            (holder.cell as Cell).arrowIndicator.visibility = View.VISIBLE
            // Ordinary rows keep the arrow and stay tappable.
            holder.cell.isEnabled = true
        }
    }

    /**
     * The final else also catches releaseNotesCell (3) and any unknown code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        return if (viewType == normalCell){
            CellHolder(Cell(context))
        } else if (viewType == spacerCell){
            CellHolder(SpacerCell(context))
        } else if (viewType == twoLineCell){
            CellHolder(TwoLineCell(context))
        } else {
            CellHolder(ReleaseNotesCell(context))
        }
    }

    /**
     * cell is the whole row view, and onBindViewHolder casts it back to its concrete class.
     */
    class CellHolder(var cell: View) : RecyclerView.ViewHolder(cell)

    /**
     * A row with the title on the left, a rightView slot for per-row controls or labels, an arrow
     * at the right edge and a one-pixel bottom divider. Height is 43dp scaled by navRatio.
     */
    open class Cell(context: Context) : ConstraintLayout(context) {
        private val cellH = dpToPxS(43, navRatio)

        val titleView: TextView
        var rightView : LinearLayout
        val arrowIndicator: ImageView
        val line : View

        init {
            // -1 is MATCH_PARENT, so the row spans the list width at a fixed height.
            layoutParams = ConstraintLayout.LayoutParams(-1, cellH)
            id = View.generateViewId()
            background = createRippleDrawable(Color.WHITE, ZLColor.grayLight)

            titleView = TextView(context).apply {
                setMainFont(18f, ViewHelpers.setupTextViewLayout(0, -1, this, Gravity.START or Gravity.CENTER_VERTICAL), true)
                setTextColor(ZLColor.blackSoft)
                // Long localized titles wrap to at most two lines, with slightly tightened line
                // spacing.
                maxLines = 2
                setLineSpacing(0f, 0.93f)
            }
            addView(titleView)

            rightView = LinearLayout(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(-2, -2)
                id = View.generateViewId()
            }
            addView(rightView)

            arrowIndicator = ImageView(context).apply {
                ViewHelpers.setImageFromResources(
                    context,
                    ViewHelpers.applyImageLayoutParams(this, ConstraintLayout.LayoutParams(dpToPxS(15, navRatio), -1)),
                    R.drawable.tiny_arrow,
                    this
                )
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                // Tints every arrow image with a translucent grey, so the image swaps in bind keep
                // the same color.
                imageTintList = ColorStateList.valueOf(ZLColor.grayDeep.withAlpha(0.75f))
            }
            addView(arrowIndicator)

            line = View(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(0, 1)
                id = View.generateViewId()
                setBackgroundColor(ZLColor.graySoft)
            }
            addView(line)

            // Constraints are placed right to left. The arrow sits 8dp from the parent's right,
            // rightView sits 8dp left of the arrow and is centered vertically by its top and
            // bottom links, and the title runs from 14dp inside the left edge to 8dp before
            // rightView. When rightView is empty, the title can reach almost to the arrow.
            ConstraintSet().apply {
                clone(this@Cell)
                connect(titleView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(14))
                connect(titleView.id, ConstraintSet.RIGHT, rightView.id, ConstraintSet.LEFT, dpToPxS(8, navRatio)) // right view can be switches
                connect(arrowIndicator.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8, navRatio))
                connect(rightView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(rightView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(rightView.id, ConstraintSet.RIGHT, arrowIndicator.id, ConstraintSet.LEFT, dpToPxS(8, navRatio))
                // The divider hugs the bottom and starts 14dp from the left, in line with the
                // title.
                connect(line.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(line.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(line.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(14))
            }.applyTo(this)
        }
    }

    /**
     * Adds a green subtitle in the same horizontal span as the title. Opposite paddings (title
     * bottom 13dp, subtitle top 17dp) separate the two into stacked lines.
     */
    class TwoLineCell(context: Context) : Cell(context){

        val subTitleView : TextView

        init {
            // The divider starts hidden, and bind hides it again for the coins row.
            line.visibility = View.GONE
            titleView.setPadding(0, 0, 0, dpToPxS(13, navRatio))

            subTitleView = TextView(context).apply {
                setMainFont(15f, ViewHelpers.setupTextViewLayout(0, -1, this, Gravity.START or Gravity.CENTER_VERTICAL), true)
                setTextColor(ZLColor.christmasGreen)
                setPadding(0, dpToPxS(17, navRatio),0,0)
            }
            addView(subTitleView)

            ConstraintSet().apply {
                clone(this@TwoLineCell)
                connect(subTitleView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(14))
                // The subtitle stops 20dp before rightView, earlier than the title's 8dp.
                connect(subTitleView.id, ConstraintSet.RIGHT, rightView.id, ConstraintSet.LEFT, dpToPxS(20, navRatio))
            }.applyTo(this)
        }
    }

    /**
     * An 8dp grey band with a one-pixel line along its top edge, used for every "spacer" entry.
     */
    class SpacerCell(context: Context) : ConstraintLayout(context) {
        private val line : View

        init {
            layoutParams = ConstraintLayout.LayoutParams(-1, dpToPxS(8, navRatio))
            id = View.generateViewId()
            setBackgroundColor(ZLColor.grayLight)

            line = View(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(-1, 1)
                id = View.generateViewId()
                setBackgroundColor(ZLColor.graySoft)
            }
            addView(line)

            ConstraintSet().apply {
                clone(this@SpacerCell)
                connect(line.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            }.applyTo(this)
        }
    }

    /**
     * Any ACL value other than everyone or friendsOnly leaves the previous text unchanged.
     */
    fun updateACLLabel(){
        if (AppVars.onlineGameACL == OnlineGameACL.everyone) {
            aclLabel.text = context.getString(R.string.everyone)
        } else if (AppVars.onlineGameACL == OnlineGameACL.friendsOnly) {
            aclLabel.text = context.getString(R.string.friends)
        }
    }

    /**
     * Shows the remaining focus time as formatted by secondsToTimeString, or the literal "OFF"
     * when focus is off.
     */
    fun updateFocusTimeLabel(){
        if (focusManager.isFocusOn()){
            timeLabel.text = secondsToTimeString(focusManager.remainingTime)
        } else {
            timeLabel.text = "OFF"
        }
    }

    /**
     * Chooses one of three lists. Signed-out users get 11 entries. Signed-in users get 20 entries
     * when the device qualifies, adding an auto-enable section with its spacer, and 18 otherwise.
     * Signed-in lists start with the coins, social and focus rows.
     */
    fun updateTitleArray(){
        if (LCUser.currentUser() == null){
            titleArray = listOf(context.getString(R.string.localPlayers),
                context.getString(R.string.dartsRules), context.getString(R.string.x01CheckoutGuide),
                context.getString(R.string.x01Average),
                context.getString(R.string.soundEffect),
                "spacer",
                context.getString(R.string.rateTheApp),
                context.getString(R.string.followIns),
                context.getString(R.string.language),
                context.getString(R.string.faq),
                context.getString(R.string.releaseNotes))
        } else {
            // All four conditions must hold for the auto-enable row to appear. A failure in any
            // one drops that row and its spacer.
            if (!ZLDevice.isInvalidDevice && ZLDevice.hasCamera
                && ZLDevice.dvAbilityCode == DVAbilityCode.OK
                && AppVars.hasActiveSub){
                titleArray = listOf(
                    context.getString(R.string.coins),
                    "spacer",
                    context.getString(R.string.statsAndHeatmap),
                    context.getString(R.string.friends),
                    context.getString(R.string.whoCanSendMeInvite),
                    context.getString(R.string.focusMode),
                    "spacer",
                    context.getString(R.string.autoEnableDV),
                    "spacer",
                    context.getString(R.string.localPlayers),
                    context.getString(R.string.dartsRules), context.getString(R.string.x01CheckoutGuide),
                    context.getString(R.string.x01Average),
                    context.getString(R.string.soundEffect),
                    "spacer",
                    context.getString(R.string.rateTheApp),
                    context.getString(R.string.followIns),
                    context.getString(R.string.language),
                    context.getString(R.string.faq),
                    context.getString(R.string.releaseNotes)
                )
            } else {
                titleArray = listOf(
                    context.getString(R.string.coins),
                    "spacer",
                    context.getString(R.string.statsAndHeatmap),
                    context.getString(R.string.friends),
                    context.getString(R.string.whoCanSendMeInvite),
                    context.getString(R.string.focusMode),
                    "spacer",
                    context.getString(R.string.localPlayers),
                    context.getString(R.string.dartsRules), context.getString(R.string.x01CheckoutGuide),
                    context.getString(R.string.x01Average),
                    context.getString(R.string.soundEffect),
                    "spacer",
                    context.getString(R.string.rateTheApp),
                    context.getString(R.string.followIns),
                    context.getString(R.string.language),
                    context.getString(R.string.faq),
                    context.getString(R.string.releaseNotes)
                )
            }
        }
    }

    /**
     * A 50dp footer row. box fills it and receives the left inset during bind, and the title is
     * centered horizontally 16dp below box's top.
     */
    class ReleaseNotesCell(context: Context) : ConstraintLayout(context) {

        val box: ConstraintLayout
        private val titleView: TextView
        private val line : View

        init {
            layoutParams = ConstraintLayout.LayoutParams(-1, dpToPxS(50, navRatio))
            id = View.generateViewId()

            box = ConstraintLayout(context).apply {
                ViewHelpers.setupLayoutSize(this, -1, -1)
            }
            addView(box)

            titleView = TextView(context).apply {
                setMainFont(16f, ViewHelpers.setupTextViewLayout(-1, -2, this, Gravity.CENTER))
                // Locale.ROOT keeps the uppercasing the same whatever the device language, so
                // locale-specific case rules do not apply.
                text = context.getString(R.string.releaseNotes).uppercase(Locale.ROOT) + " \u25cf 4.2.27"
                // ColorStateList uses the first matching entry, so the pressed state must come
                // before the wildcard, which matches every state.
                val cl = colorStateListOf(
                    intArrayOf(android.R.attr.state_pressed) to ZLColor.blueSoft.withAlpha(0.5f),
                    StateSet.WILD_CARD to ZLColor.blueSoft // Default color
                )
                setTextColor(cl)
            }
            box.addView(titleView)

            line = View(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(-1, 1)
                id = View.generateViewId()
                setBackgroundColor(ZLColor.graySoft)
            }
            addView(line)

            // Cloned from and applied to box rather than the cell, because titleView is a child of
            // box.
            val set = ConstraintSet().apply {
                clone(box)
                connect(titleView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(16, navRatio))
            }
            set.applyTo(box)
        }
    }
}
