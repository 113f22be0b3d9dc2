/*
 * Callback that enables the pop menu's first segment; the cast throws if that segment is not a
 * ZLSegmentedControl.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.zlSupport.ZLPopMenu
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl

class GameFragmentShowVideoPopMenu211(private val popMenu:ZLPopMenu):()->Unit {
    override fun invoke(){(popMenu.segs[0] as ZLSegmentedControl).enable()
    }
}
