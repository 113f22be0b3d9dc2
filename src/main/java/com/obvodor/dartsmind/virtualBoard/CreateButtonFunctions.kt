/*
 * Builds the two turn-navigation buttons of the virtual board as ZoneButton instances, one for the
 * next player and one for the previous player. Each builder reads LanguageManager.codeString,
 * ZLDevice.orientation and the player count once, when it is called. From those it either puts the
 * whole uppercased label in mainTextView with subTextView hidden, or splits it across both views.
 * In the split case a ConstraintSet pins subTextView's top to mainTextView's bottom with a
 * negative margin. A closing visibility check then bottom-aligns the main text whenever the sub
 * text is still shown, so the two lines meet in the middle.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.setMargins
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.LanguageCode
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * Returns a WithSubText ZoneButton whose label depends on language, orientation and game. Within
 * each orientation the game test comes before the player count. A single-player Catch40 game
 * therefore shows the nextForCombineRound text with the number word, not the round word. Only
 * games other than Catch40 and NineDartsDoubleOut with playerAmount == 1 get the round word, and
 * every other count, including 0 or negative values, gets the player word. Every mainTextView!!
 * and subTextView!! call throws NullPointerException if ZoneButton did not create that view for
 * ZoneAppearance.WithSubText.
 */
fun createNextPlayerButton(context: Context, playerAmount: Int, gameName: GameName): ZoneButton {
    return ZoneButton(context, ZoneAppearance.WithSubText).apply {
        // Only this builder sets a ripple background; createPreviousPlayerButton keeps whatever
        // background ZoneButton itself gives.
        background = createRippleDrawable(ZLColor.zoneDeep)
        // Top gravity keeps the sub text against its top edge, which the landscape branches attach
        // to the bottom of the main text.
        subTextView?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // Languages are matched by comparing codeString with each LanguageCode's text, and any
        // code not listed falls to the final else layout.
        when (LanguageManager.codeString) {
            LanguageCode.ZH.text -> {
                // Only ORIENTATION_PORTRAIT is singled out, so landscape and any other orientation
                // value take the two-line layout.
                when (ZLDevice.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        // In portrait the whole label goes into mainTextView, and hiding
                        // subTextView makes the closing check leave the main text's gravity
                        // unchanged.
                        mainTextView!!.setMainFont(34f)
                        subTextView!!.visibility = View.GONE
                        when {
                            (gameName == GameName.Catch40 || gameName == GameName.NineDartsDoubleOut) -> {
                                // Chinese strings are joined with no separator, while the DE, NL,
                                // FR and default branches insert a single space.
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombineRound) + context.getString(
                                        R.string.number
                                    )).uppercase()
                            }
                            playerAmount == 1 -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombineRound) + context.getString(
                                        R.string.round
                                    )).uppercase()
                            }
                            else -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombinePlayer) + context.getString(
                                        R.string.player
                                    )).uppercase()
                            }
                        }
                    }
                    else -> {
                        // Cloning copies the ZoneButton's current constraints, so this must run
                        // inside apply after the constructor has added both text views. applyTo
                        // then writes the edited set back to the layout.
                        val set = ConstraintSet()
                        set.clone(this)
                        // The existing top constraint is cleared first, so the connect below
                        // leaves subTextView with a single top anchor, the bottom of mainTextView.
                        set.clear(subTextView!!.id, ConstraintSet.TOP)
                        // The negative margin, here the dpToPxS result for 6 negated, pulls the
                        // sub line up towards the main line. The DE, FR and NL branches use 8 and
                        // the default branch uses 12.
                        set.connect(
                            subTextView!!.id,
                            ConstraintSet.TOP,
                            mainTextView!!.id,
                            ConstraintSet.BOTTOM,
                            -dpToPxS(6)
                        )
                        set.applyTo(this)
                        when {
                            (gameName == GameName.Catch40 || gameName == GameName.NineDartsDoubleOut) -> {
                                // For these two games the label is split, with the round word
                                // above and the number word below, both passed 32f.
                                mainTextView!!.setMainFont(32f)
                                subTextView!!.setMainFont(32f)
                                mainTextView!!.setMargins(0, 0, 0, dpToPxS(28))
                                mainTextView!!.text = context.getString(R.string.nextForCombineRound).uppercase()
                                subTextView!!.text = context.getString(R.string.number).uppercase()
                            }
                            playerAmount == 1 -> {
                                mainTextView!!.setMainFont(32f)
                                // The single-player case hides the sub line even though its
                                // constraint was just rewired, so the whole label stays in
                                // mainTextView and the closing check keeps its gravity.
                                subTextView!!.visibility = View.GONE
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombineRound) + context.getString(
                                        R.string.round
                                    )).uppercase()
                            }
                            else -> {
                                mainTextView!!.setMainFont(32f)
                                subTextView!!.setMainFont(32f)
                                mainTextView!!.setMargins(0, 0, 0, dpToPxS(28))
                                mainTextView!!.text = context.getString(R.string.nextForCombinePlayer).uppercase()
                                subTextView!!.text = context.getString(R.string.player).uppercase()
                            }
                        }
                    }
                }
            }
            // German uses the same tree as Chinese, but the words are spaced and the landscape
            // values differ.
            LanguageCode.DE.text -> {
                when (ZLDevice.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        mainTextView!!.setMainFont(34f)
                        subTextView!!.visibility = View.GONE
                        when {
                            (gameName == GameName.Catch40 || gameName == GameName.NineDartsDoubleOut) -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombineRound) + " " + context.getString(
                                        R.string.number
                                    )).uppercase()
                            }
                            playerAmount == 1 -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombineRound) + " " + context.getString(
                                        R.string.round
                                    )).uppercase()
                            }
                            else -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombinePlayer) + " " + context.getString(
                                        R.string.player
                                    )).uppercase()
                            }
                        }
                    }
                    else -> {
                        val set = ConstraintSet()
                        set.clone(this)
                        set.clear(subTextView!!.id, ConstraintSet.TOP)
                        set.connect(
                            subTextView!!.id,
                            ConstraintSet.TOP,
                            mainTextView!!.id,
                            ConstraintSet.BOTTOM,
                            -dpToPxS(8)
                        )
                        set.applyTo(this)
                        // In landscape, German, Dutch and French pass the same fourth setMargins
                        // argument to mainTextView in every case and cap it at one line. Each game
                        // or player case then picks its own setMainFont values.
                        mainTextView!!.setMargins(0, 0, 0, dpToPxS(24))
                        mainTextView!!.maxLines = 1
                        when {
                            (gameName == GameName.Catch40 || gameName == GameName.NineDartsDoubleOut) -> {
                                mainTextView!!.setMainFont(26f)
                                mainTextView!!.text = context.getString(R.string.nextForCombineRound).uppercase()
                                subTextView!!.text = context.getString(R.string.number).uppercase()
                                subTextView!!.setMainFont(26f)
                            }
                            playerAmount == 1 -> {
                                mainTextView!!.setMainFont(26f)
                                mainTextView!!.text = context.getString(R.string.nextForCombineRound).uppercase()
                                subTextView!!.text = context.getString(R.string.round).uppercase()
                                // The sub line gets 36f when it holds the round word but 26f for
                                // the number word, so each word gets its own value even though the
                                // main text stays the same.
                                subTextView!!.setMainFont(36f)
                            }
                            else -> {
                                // The player variant passes 22.2f to mainTextView and 30f to
                                // subTextView.
                                mainTextView!!.setMainFont(22.2f)
                                mainTextView!!.text = context.getString(R.string.nextForCombinePlayer).uppercase()
                                subTextView!!.text = context.getString(R.string.player).uppercase()
                                subTextView!!.setMainFont(30f)
                            }
                        }
                    }
                }
            }
            // Dutch copies the German structure, with the same -8 offset and margin but different
            // setMainFont values per case.
            LanguageCode.NL.text -> {
                when (ZLDevice.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        mainTextView!!.setMainFont(34f)
                        subTextView!!.visibility = View.GONE
                        when {
                            (gameName == GameName.Catch40 || gameName == GameName.NineDartsDoubleOut) -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombineRound) + " " + context.getString(
                                        R.string.number
                                    )).uppercase()
                            }
                            playerAmount == 1 -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombineRound) + " " + context.getString(
                                        R.string.round
                                    )).uppercase()
                            }
                            else -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombinePlayer) + " " + context.getString(
                                        R.string.player
                                    )).uppercase()
                            }
                        }
                    }
                    else -> {
                        val set = ConstraintSet()
                        set.clone(this)
                        set.clear(subTextView!!.id, ConstraintSet.TOP)
                        set.connect(
                            subTextView!!.id,
                            ConstraintSet.TOP,
                            mainTextView!!.id,
                            ConstraintSet.BOTTOM,
                            -dpToPxS(8)
                        )
                        set.applyTo(this)
                        mainTextView!!.setMargins(0, 0, 0, dpToPxS(24))
                        mainTextView!!.maxLines = 1
                        when {
                            (gameName == GameName.Catch40 || gameName == GameName.NineDartsDoubleOut) -> {
                                mainTextView!!.setMainFont(24f)
                                mainTextView!!.text = context.getString(R.string.nextForCombineRound).uppercase()
                                subTextView!!.text = context.getString(R.string.number).uppercase()
                                subTextView!!.setMainFont(27f)
                            }
                            playerAmount == 1 -> {
                                // Both the round and the player cases pass 22.4f to the main line,
                                // and only the sub line's value differs: 35f for round, 31f for
                                // player.
                                mainTextView!!.setMainFont(22.4f)
                                mainTextView!!.text = context.getString(R.string.nextForCombineRound).uppercase()
                                subTextView!!.text = context.getString(R.string.round).uppercase()
                                subTextView!!.setMainFont(35f)
                            }
                            else -> {
                                mainTextView!!.setMainFont(22.4f)
                                mainTextView!!.text = context.getString(R.string.nextForCombinePlayer).uppercase()
                                subTextView!!.text = context.getString(R.string.player).uppercase()
                                subTextView!!.setMainFont(31f)
                            }
                        }
                    }
                }
            }
            // French reverses the word order, placing the round, number or player word before the
            // nextForCombine text.
            LanguageCode.FR.text -> {
                when (ZLDevice.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        mainTextView!!.setMainFont(34f)
                        subTextView!!.visibility = View.GONE
                        when {
                            (gameName == GameName.Catch40 || gameName == GameName.NineDartsDoubleOut) -> {
                                // Example: the number text, a space and the nextForCombineRound
                                // text are joined first, and the whole string is then uppercased.
                                mainTextView!!.text =
                                    (context.getString(R.string.number) + " " + context.getString(
                                        R.string.nextForCombineRound
                                    )).uppercase()
                            }
                            playerAmount == 1 -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.round) + " " + context.getString(
                                        R.string.nextForCombineRound
                                    )).uppercase()
                            }
                            else -> {
                                // This call comes after the 34f set above, so the multiplayer
                                // French portrait label ends at 29f because the last setMainFont
                                // call wins.
                                mainTextView!!.setMainFont(29f)
                                mainTextView!!.text =
                                    (context.getString(R.string.player) + " " + context.getString(
                                        R.string.nextForCombinePlayer
                                    )).uppercase()
                            }
                        }
                    }
                    else -> {
                        val set = ConstraintSet()
                        set.clone(this)
                        set.clear(subTextView!!.id, ConstraintSet.TOP)
                        set.connect(
                            subTextView!!.id,
                            ConstraintSet.TOP,
                            mainTextView!!.id,
                            ConstraintSet.BOTTOM,
                            -dpToPxS(8)
                        )
                        set.applyTo(this)
                        mainTextView!!.setMargins(0, 0, 0, dpToPxS(24))
                        mainTextView!!.maxLines = 1
                        when {
                            (gameName == GameName.Catch40 || gameName == GameName.NineDartsDoubleOut) -> {
                                // In French landscape the noun goes into mainTextView and the
                                // nextForCombine text into subTextView, the reverse of the other
                                // languages.
                                mainTextView!!.setMainFont(27f)
                                mainTextView!!.text = context.getString(R.string.number).uppercase()
                                subTextView!!.text = context.getString(R.string.nextForCombineRound).uppercase()
                                subTextView!!.setMainFont(27f)
                            }
                            playerAmount == 1 -> {
                                // The single-player round word is passed 43f, larger than the 27f
                                // given to the number and player words in the other two cases.
                                mainTextView!!.setMainFont(43f)
                                mainTextView!!.text = context.getString(R.string.round).uppercase()
                                subTextView!!.text = context.getString(R.string.nextForCombineRound).uppercase()
                                subTextView!!.setMainFont(27f)
                            }
                            else -> {
                                mainTextView!!.setMainFont(28.8f)
                                mainTextView!!.text = context.getString(R.string.player).uppercase()
                                subTextView!!.text = context.getString(R.string.nextForCombinePlayer).uppercase()
                                subTextView!!.setMainFont(27f)
                            }
                        }
                    }
                }
            }
            else -> {
                // Any language without its own branch uses this default layout.
                when (ZLDevice.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        mainTextView!!.setMainFont(34f)
                        subTextView!!.visibility = View.GONE
                        when {
                            (gameName == GameName.Catch40 || gameName == GameName.NineDartsDoubleOut) -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombineRound) + " " + context.getString(
                                        R.string.number
                                    )).uppercase()
                            }
                            playerAmount == 1 -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombineRound) + " " + context.getString(
                                        R.string.round
                                    )).uppercase()
                            }
                            else -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.nextForCombinePlayer) + " " + context.getString(
                                        R.string.player
                                    )).uppercase()
                            }
                        }
                        // Only the default portrait layout adds horizontal padding to the main
                        // text, using the dpToPxS result for 12 on both the left and the right.
                        mainTextView!!.setPadding(dpToPxS(12), 0, dpToPxS(12), 0)
                    }
                    else -> {
                        // The default landscape layout uses the largest negative offset, the
                        // dpToPxS result for 12, to tuck the sub line under the main line.
                        val set = ConstraintSet()
                        set.clone(this)
                        set.clear(subTextView!!.id, ConstraintSet.TOP)
                        set.connect(
                            subTextView!!.id,
                            ConstraintSet.TOP,
                            mainTextView!!.id,
                            ConstraintSet.BOTTOM,
                            -dpToPxS(12)
                        )
                        set.applyTo(this)
                        mainTextView!!.setMargins(0, 0, 0, dpToPxS(22))
                        // One setMainFont value of 42f is set for the main line before the case
                        // split, so the three cases only choose the texts and the sub line's
                        // value.
                        mainTextView!!.setMainFont(42f)
                        mainTextView!!.maxLines = 1
                        when {
                            (gameName == GameName.Catch40 || gameName == GameName.NineDartsDoubleOut) -> {
                                mainTextView!!.text = context.getString(R.string.nextForCombineRound).uppercase()
                                subTextView!!.text = context.getString(R.string.number).uppercase()
                                subTextView!!.setMainFont(24f)
                            }
                            playerAmount == 1 -> {
                                mainTextView!!.text = context.getString(R.string.nextForCombineRound).uppercase()
                                subTextView!!.text = context.getString(R.string.round).uppercase()
                                subTextView!!.setMainFont(30f)
                            }
                            else -> {
                                mainTextView!!.text = context.getString(R.string.nextForCombinePlayer).uppercase()
                                subTextView!!.text = context.getString(R.string.player).uppercase()
                                subTextView!!.setMainFont(28f)
                            }
                        }
                    }
                }
            }
        }
        // The sub text is visible only in the landscape layouts, except for Chinese with a single
        // player. In those cases mainTextView is bottom-aligned so its text sits directly above
        // the pulled-up sub line.
        when (subTextView!!.visibility) {
            View.GONE -> { }
            else -> {
                mainTextView?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        }
    }
}

/**
 * Returns the previous-player ZoneButton, choosing between the round and player wording by
 * playerAmount alone, since it takes no game. Only Chinese distinguishes orientation. German,
 * Dutch, French and the default layout always use the two-line form, whatever the orientation. The
 * same closing visibility check as in createNextPlayerButton decides the main text's gravity.
 */
fun createPreviousPlayerButton(context: Context, playerAmount: Int): ZoneButton {
    return ZoneButton(context, ZoneAppearance.WithSubText).apply {
        // As in the next-player button, the sub text hugs its top edge so that it lines up under
        // the main text.
        subTextView?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        when (LanguageManager.codeString) {
            // For Chinese the constraint is rewired before the orientation check, so it applies in
            // both orientations, even when the sub line is later hidden.
            LanguageCode.ZH.text -> {
                val set = ConstraintSet()
                set.clone(this)
                set.clear(subTextView!!.id, ConstraintSet.TOP)
                set.connect(
                    subTextView!!.id,
                    ConstraintSet.TOP,
                    mainTextView!!.id,
                    ConstraintSet.BOTTOM,
                    -dpToPxS(6)
                )
                set.applyTo(this)
                when (ZLDevice.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        mainTextView!!.setMainFont(34f)
                        when {
                            // With one player the whole label goes into one line. For example,
                            // previousForCombineRound and round are joined without a space,
                            // uppercased, and subTextView is hidden.
                            playerAmount == 1 -> {
                                mainTextView!!.text =
                                    (context.getString(R.string.previousForCombineRound) + context.getString(
                                        R.string.round
                                    )).uppercase()
                                subTextView!!.visibility = View.GONE
                            }
                            else -> {
                                // With several players Chinese splits the label in portrait too,
                                // unlike the next-player button. This passes 29 to dpToPxS for the
                                // fourth setMargins argument, then puts previousForCombinePlayer
                                // on top and the player word below.
                                mainTextView!!.setMargins(0, 0, 0, dpToPxS(29))
                                mainTextView!!.text = context.getString(R.string.previousForCombinePlayer).uppercase()
                                subTextView!!.setMainFont(34f)
                                subTextView!!.text = (context.getString(R.string.player).uppercase())
                            }
                        }
                    }
                    else -> {
                        // Landscape mirrors portrait, with 32f in place of 34f; the single-player
                        // label is still joined into one line.
                        when {
                            playerAmount == 1 -> {
                                mainTextView!!.setMainFont(32f)
                                subTextView!!.visibility = View.GONE
                                mainTextView!!.text =
                                    (context.getString(R.string.previousForCombineRound) + context.getString(
                                        R.string.round
                                    )).uppercase()
                            }
                            else -> {
                                mainTextView!!.setMargins(0, 0, 0, dpToPxS(29))
                                mainTextView!!.setMainFont(32f)
                                subTextView!!.setMainFont(32f)
                                mainTextView!!.text = context.getString(R.string.previousForCombinePlayer).uppercase()
                                subTextView!!.text = context.getString(R.string.player).uppercase()
                            }
                        }
                    }
                }
            }
            // German has no orientation branch, so both orientations show the previous text above
            // the round or player word, with a -6 offset.
            LanguageCode.DE.text -> {
                val set = ConstraintSet()
                set.clone(this)
                set.clear(subTextView!!.id, ConstraintSet.TOP)
                set.connect(
                    subTextView!!.id,
                    ConstraintSet.TOP,
                    mainTextView!!.id,
                    ConstraintSet.BOTTOM,
                    -dpToPxS(6)
                )
                set.applyTo(this)
                // This margin is shared by both player cases, while the setMainFont values differ:
                // 21f or 20.5f for the main line, and 36.8f or 33f for the sub line.
                mainTextView!!.setMargins(0, 0, 0, dpToPxS(27))
                when {
                    playerAmount == 1 -> {
                        mainTextView!!.setMainFont(21f)
                        mainTextView!!.text = context.getString(R.string.previousForCombineRound).uppercase()
                        subTextView!!.text = context.getString(R.string.round).uppercase()
                        subTextView!!.setMainFont(36.8f)
                    }
                    else -> {
                        mainTextView!!.setMainFont(20.5f)
                        mainTextView!!.text = context.getString(R.string.previousForCombinePlayer).uppercase()
                        subTextView!!.text = context.getString(R.string.player).uppercase()
                        subTextView!!.setMainFont(33f)
                    }
                }
            }
            // Dutch uses a larger offset of -10 and a main-text margin of 30, and passes 33f to
            // the main line in both cases.
            LanguageCode.NL.text -> {
                val set = ConstraintSet()
                set.clone(this)
                set.clear(subTextView!!.id, ConstraintSet.TOP)
                set.connect(
                    subTextView!!.id,
                    ConstraintSet.TOP,
                    mainTextView!!.id,
                    ConstraintSet.BOTTOM,
                    -dpToPxS(10)
                )
                set.applyTo(this)
                mainTextView!!.setMargins(0, 0, 0, dpToPxS(30))
                when {
                    playerAmount == 1 -> {
                        mainTextView!!.setMainFont(33f)
                        mainTextView!!.text = context.getString(R.string.previousForCombineRound).uppercase()
                        subTextView!!.text = context.getString(R.string.round).uppercase()
                        subTextView!!.setMainFont(36.8f)
                    }
                    else -> {
                        mainTextView!!.setMainFont(33f)
                        mainTextView!!.text = context.getString(R.string.previousForCombinePlayer).uppercase()
                        subTextView!!.text = context.getString(R.string.player).uppercase()
                        subTextView!!.setMainFont(33f)
                    }
                }
            }
            // French again swaps the roles: the round or player word goes into mainTextView and
            // the previous text into subTextView.
            LanguageCode.FR.text -> {
                val set = ConstraintSet()
                set.clone(this)
                set.clear(subTextView!!.id, ConstraintSet.TOP)
                set.connect(
                    subTextView!!.id,
                    ConstraintSet.TOP,
                    mainTextView!!.id,
                    ConstraintSet.BOTTOM,
                    -dpToPxS(8)
                )
                set.applyTo(this)
                when {
                    playerAmount == 1 -> {
                        // The single-player French layout alone uses 34 in its setMargins call,
                        // alongside a 49f main line. The multiplayer case uses 27 with 34f.
                        mainTextView!!.setMargins(0, 0, 0, dpToPxS(34))
                        mainTextView!!.setMainFont(49f)
                        mainTextView!!.text = context.getString(R.string.round).uppercase()
                        subTextView!!.text = context.getString(R.string.previousForCombineRound).uppercase()
                        subTextView!!.setMainFont(22f)
                    }
                    else -> {
                        mainTextView!!.setMargins(0, 0, 0, dpToPxS(27))
                        mainTextView!!.setMainFont(34f)
                        mainTextView!!.text = context.getString(R.string.player).uppercase()
                        subTextView!!.text = context.getString(R.string.previousForCombinePlayer).uppercase()
                        subTextView!!.setMainFont(24f)
                    }
                }
            }
            else -> {
                // The default layout always splits the label across two lines, with a -8 offset.
                val set = ConstraintSet()
                set.clone(this)
                set.clear(subTextView!!.id, ConstraintSet.TOP)
                set.connect(
                    subTextView!!.id,
                    ConstraintSet.TOP,
                    mainTextView!!.id,
                    ConstraintSet.BOTTOM,
                    -dpToPxS(8)
                )
                set.applyTo(this)
                mainTextView!!.setMargins(0, 0, 0, dpToPxS(27))
                // One main-line setMainFont value of 24f serves both cases, and only the sub line
                // changes: 34.5f for round, 33f for player.
                mainTextView!!.setMainFont(24f)
                when {
                    playerAmount == 1 -> {
                        mainTextView!!.text = context.getString(R.string.previousForCombineRound).uppercase()
                        subTextView!!.text = context.getString(R.string.round).uppercase()
                        subTextView!!.setMainFont(34.5f)
                    }
                    else -> {
                        mainTextView!!.text = context.getString(R.string.previousForCombinePlayer).uppercase()
                        subTextView!!.text = context.getString(R.string.player).uppercase()
                        subTextView!!.setMainFont(33f)
                    }
                }
            }
        }
        // Only the Chinese single-player case hides the sub line. Every other combination reaches
        // the else branch and bottom-aligns the main text so the two lines meet.
        when (subTextView!!.visibility) {
            View.GONE -> { }
            else -> {
                mainTextView?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        }
    }
}
