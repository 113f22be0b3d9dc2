/*
 * Predicate true when a player's tag equals the audio tag; null players never match.
 */
package com.obvodor.dartsmind.support

import com.obvodor.dartsmind.zlSupport.ZLMediaPlayer

class PlayerTagMatcher(private val audioTag: String) : (ZLMediaPlayer?) -> Boolean {
    override fun invoke(p1: ZLMediaPlayer?): Boolean = p1?.tag == audioTag
}
