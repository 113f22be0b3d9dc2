/*
 * Builds the RandomCricket settings panel from four pieces stacked top to bottom: an overkill
 * switch, a max-rounds segmented control, a random-mode segmented control and a zone selector
 * board. Each control's callback follows the same path. It writes the new value into
 * GameSettings.RandomCricketSetting, saves it to MyApp.sharedPref_gameSettings with apply(), then
 * calls sendSettingUpdatedBroadcast. The board's picks live in the shared
 * AllZoneSelectorView.companionSelectedNumbers list, which is filled from the saved custom numbers
 * before the board is built. canDismissNow is false only while the custom mode (segment 2) is
 * chosen and the number of picks is outside customNumberAmountRange.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.views.AllZoneSelectorView
import com.obvodor.dartsmind.zlSupport.LanguageManager

@SuppressLint("ViewConstructor")
class SettingsRandomCricket(context: Context) : GameSettingsView(context) {
    /**
     * Shows the allowed pick count on the board's title, using the first and last values of
     * customNumberAmountRange. It reads the lateinit allZoneSelectorView, so it throws if it runs
     * before onAttachedToWindow has assigned it.
     */
    override fun cannotDismissAtPresent() {
        allZoneSelectorView.animateTitleView(context.getString(R.string.youNeedToSelectXNumbers,
            GameSettings.RandomCricketSetting.customNumberAmountRange.first().toString(),
            GameSettings.RandomCricketSetting.customNumberAmountRange.last().toString()
        ))
    }

    @SuppressLint("SetTextI18n")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // 创建开关
        val overkillMode = createCheckableControl(context.getString(R.string.overkillMode)).also {
            it.setChecked(GameSettings.RandomCricketSetting.isOverKill)
            // Each flip of the switch is saved and broadcast at once; there is no separate confirm
            // step.
            it.onToggleLambda = { isChecked -> onOverkillToggled(isChecked) }
            addView(it)
        }

        // 创建segmentedControl方式的最大轮数设置项
        val segmentedControlTextItems = GameSettings.defaultRoundArray.map { value ->
            context.getString(R.string.xRounds, value.toString())
        }

        val maxRoundControl = createSegmentedControl(segmentedControlTextItems).also {
            // 获取当前游标的位置，并且设置
            val defaultRandomCurrentIndex = GameSettings.defaultRoundArray.indexOf(GameSettings.RandomCricketSetting.maxRound)
            // The segment position is the index of the stored maxRound in defaultRoundArray, so
            // segment i always stands for defaultRoundArray[i]; onMaxRoundSelected reverses this
            // mapping.
            it.currentIndex = defaultRandomCurrentIndex

            // 设置回调方法
            it.onSelectLambda = { index, _ ->
                onMaxRoundSelected(index)
            }
            addView(it)
        }

        // 初始化数字选择盘面
        AllZoneSelectorView.companionSelectedNumbers = GameSettings.RandomCricketSetting.customZoneNumbers.map { it.toInt() }.toMutableList()
        // The shared list is filled before the board is constructed. Each saved string is parsed
        // with toInt, which throws on an entry that is not a number.
        val selectorTip = context.getString(R.string.tapToSelectXNumbers,
            GameSettings.RandomCricketSetting.customNumberAmountRange.first().toString(),
            GameSettings.RandomCricketSetting.customNumberAmountRange.last().toString()
        )
        AllZoneSelectorView(context, viewWidth, selectorTip, GameName.RandomCricket, maxRatio).also {
            it.selectionChangedLambda = {onZoneSelectionChanged()}
            // This assignment satisfies the lateinit field that cannotDismissAtPresent and
            // onRandomModeSelected read.
            allZoneSelectorView = it
            addView(it)
        }


        // 随机方式分割控件的标题
        val segmentedControlTitles = arrayOf("1~20+BULL", "10~20+BULL", context.getString(R.string.custom).uppercase(LanguageManager.locale))
        // 随机方式setup, 获取当前游标的位置，并且设置

        val randomModeControl = createSegmentedControl(segmentedControlTitles.toList()).also {
            it.onSelectLambda = { index, _ ->
                onRandomModeSelected(index)
            }
            // 给自定义项增加限制
            (it.items[2] as TextView).maxLines = 1

            // randomMode is stored 1-based, so subtracting 1 gives the segment: 3 gives index 2
            // (custom). Any stored value outside 1..3, such as 0 or 4, falls back to segment 0.
            val defaultIndex = (GameSettings.RandomCricketSetting.randomMode - 1).let {
                if (it in 0..2) GameSettings.RandomCricketSetting.randomMode - 1
                else 0
            }
            it.currentIndex = defaultIndex

            // 为自定义选项添加PRO标签
            it.showProOnlyTagAtIndex(listOf(2))

            // The bottom tips follow the segment order: both preset ranges show seven numbers, and
            // the custom segment shows the allowed range.
            addView(it)
            // 增加激活提示tips
            addBottomTipsForSeg(it, listOf(
                context.getString(R.string.xNumbers, "7").uppercase(),
                context.getString(R.string.xNumbers, "7").uppercase(),
                context.getString(R.string.xToYNumbers, GameSettings.RandomCricketSetting.customNumberAmountRange.first().toString(), GameSettings.RandomCricketSetting.customNumberAmountRange.last().toString()).uppercase(),
                ))

            // 根据初始选择设置能否关闭
            canDismissNow = it.currentIndex != 2 || AllZoneSelectorView.companionSelectedNumbers.size in GameSettings.RandomCricketSetting.customNumberAmountRange
        }

        ConstraintSet().also {
            // Cloning copies the current constraints of every child, so the connections added
            // below build on them when applyTo runs.
            it.clone(this)

            it.connect(overkillMode.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            it.connect(overkillMode.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)

            it.connect(maxRoundControl.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            it.connect(maxRoundControl.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            // The controls chain vertically with a vSpace gap: overkill, then max rounds, then
            // random mode, then the board. The switch itself gets only left and right constraints
            // here.
            it.connect(maxRoundControl.id, ConstraintSet.TOP, overkillMode.id, ConstraintSet.BOTTOM, vSpace)

            it.connect(randomModeControl.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            it.connect(randomModeControl.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            it.connect(randomModeControl.id, ConstraintSet.TOP, maxRoundControl.id, ConstraintSet.BOTTOM, vSpace)

            it.connect(allZoneSelectorView.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            it.connect(allZoneSelectorView.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            it.connect(allZoneSelectorView.id, ConstraintSet.TOP, randomModeControl.id, ConstraintSet.BOTTOM, vSpace)

            it.applyTo(this)
        }
    }

    /**
     * Turns the picked Ints into a String set, so duplicates collapse, then saves it under
     * "randomCricket_customZoneNumbers". The dismiss check below counts the list, not the saved
     * set.
     */
    private fun onZoneSelectionChanged(){
        AllZoneSelectorView.companionSelectedNumbers.let { list ->
            GameSettings.RandomCricketSetting.customZoneNumbers = buildList { for (i in list) { add(i.toString()) } }.toSet()
        }
        MyApp.sharedPref_gameSettings.edit().also {
            it.putStringSet("randomCricket_customZoneNumbers", GameSettings.RandomCricketSetting.customZoneNumbers)
            it.apply()
        }
        sendSettingUpdatedBroadcast()

        // The pick count must fall inside customNumberAmountRange, or the panel cannot be
        // dismissed.
        val canONext = AllZoneSelectorView.companionSelectedNumbers.size in GameSettings.RandomCricketSetting.customNumberAmountRange
        canDismissNow = canONext
    }

    private fun onRandomModeSelected(index: Int){
        // Segments 0, 1 and 2 are stored as randomMode 1, 2 and 3, which is the reverse of the
        // mapping in onAttachedToWindow.
        GameSettings.RandomCricketSetting.randomMode = index + 1

        // 根据随机方式显示或隐藏盘面
        allZoneSelectorView.visibility = if(index==2) VISIBLE else GONE

        // 存入sharedPref
        MyApp.sharedPref_gameSettings.edit().also {
            it.putInt("randomCricket_randomMode", GameSettings.RandomCricketSetting.randomMode)
            it.apply()
        }

        sendSettingUpdatedBroadcast()
        // Same rule as at setup: any preset mode allows dismissal, and the custom mode needs a
        // pick count inside the range.
        canDismissNow = index != 2 || AllZoneSelectorView.companionSelectedNumbers.size in GameSettings.RandomCricketSetting.customNumberAmountRange
    }

    private fun onMaxRoundSelected(index: Int){
        // 存入共享Sharedpref
        GameSettings.RandomCricketSetting.maxRound = GameSettings.defaultRoundArray[index]

        MyApp.sharedPref_gameSettings.edit().also {
            it.putInt("randomCricket_maxRound", GameSettings.RandomCricketSetting.maxRound)
            it.apply()
        }

        sendSettingUpdatedBroadcast()
    }

    private fun onOverkillToggled(isChecked: Boolean){
        GameSettings.RandomCricketSetting.isOverKill = isChecked
        // 存入sharedPref
        MyApp.sharedPref_gameSettings.edit().also {
            it.putBoolean("randomCricket_isOverkill", GameSettings.RandomCricketSetting.isOverKill)
            it.apply()
        }

        sendSettingUpdatedBroadcast()
    }

    /**
     * Assigned in onAttachedToWindow; every reader runs from that method's callbacks or from
     * cannotDismissAtPresent.
     */
    private lateinit var allZoneSelectorView: AllZoneSelectorView
}
