/*
 * Callback that replaces the fragment view model's uiFlagInfo value with a new UIFlagInfo carrying
 * UIFlag.VideoPopMenu.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class GameFragmentShowVideoUI11(private val fragment:GameFragment):()->Unit {
    override fun invoke(){
        fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.VideoPopMenu)
    }
}
