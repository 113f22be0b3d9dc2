/*
 * Builds the Shanghai settings panel from a single three-segment control that chooses the number
 * order mode. Selecting a segment stores its 1-based position in
 * GameSettings.ShanghaiSetting.orderMode, saves it under "shanghai_orderMode" and calls
 * sendSettingUpdatedBroadcast. The third segment gets an extra subtitle label inside its item box.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.annotation.SuppressLint
import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import java.util.Locale

@SuppressLint("ViewConstructor")
class SettingsShanghai(context: Context) : GameSettingsView(context) {
    /**
     * The label order must match the stored orderMode values 1, 2 and 3, because the selection
     * index is shifted by exactly one.
     */
    private val orderModeStrings = listOf("1→7", "1→20", context.getString(R.string.randomMode).uppercase(Locale.ROOT))

    @SuppressLint("SetTextI18n")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val segmentedControl = createSegmentedControl(orderModeStrings).also {
            // 获取当前游标的位置，并且设置
            val defaultCurrentIndex = GameSettings.ShanghaiSetting.orderMode - 1
            // orderMode is 1-based, so a stored 3 selects the third (random) segment. The value is
            // not range-checked here.
            it.currentIndex = defaultCurrentIndex

            // 设置回调方法
            it.onSelectLambda = { index, _ ->
                onOrderModeSelected(index)
            }
            addView(it)

            // Only index 2 gets changed. The extra 9dp bottom padding lifts its text to make room
            // for the subtitle, which is placed 28dp down in the same item box.
            for (i in it.items.indices) {
                if(i==2) {
                    val cbv = it.items[i]
                    // 调整文字内边距，为标签留出位置
                    cbv.setPadding(8.dpToPxS(maxRatio), 0, 8.dpToPxS(maxRatio), 9.dpToPxS(maxRatio))

                    // 添加标签说明
                    createButtonTipLabel().also { promptSubtitle ->
                        promptSubtitle.y = 28.dpToPxS(maxRatio).toFloat()
                        promptSubtitle.text = context.getString(R.string.xRandomNumbers, "20").uppercase(Locale.ROOT)

                        // The label goes into the item's ConstraintLayout box, not into the text
                        // view itself.
                        val tipView: ConstraintLayout = it.itemBoxArray[i]
                        tipView.addView(promptSubtitle)
                    }
                }
            }
        }

        ConstraintSet().also {
            it.clone(this)
            // Only left and right constraints are set here, which centres the control
            // horizontally.
            it.connect(segmentedControl.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            it.connect(segmentedControl.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            it.applyTo(this)
        }
    }

    private fun onOrderModeSelected(index: Int){
        // This is the reverse of the setup mapping: segment 0 is stored as order mode 1.
        GameSettings.ShanghaiSetting.orderMode = index + 1
        // 存入sharedPref
        MyApp.sharedPref_gameSettings.edit().also {
            it.putInt("shanghai_orderMode", GameSettings.ShanghaiSetting.orderMode)
            it.apply()
        }

        sendSettingUpdatedBroadcast()
    }
}
