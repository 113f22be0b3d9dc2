/*
 * Builds a fixed-height lobby card entirely in code and refills it from a LobbyCellData through
 * update. The constructor creates every child view once, gives each a generated id, adds it to its
 * parent, and only then positions them through ConstraintSet clones, because each set reads the
 * children already present. A coloured, square game-name tile sits at the left and overlaps a
 * white rounded innerBox that holds the right button. The creator avatar area, a separator and a
 * settings line lie over that box. update changes only fonts, backgrounds, texts and visibilities
 * on these existing views, so one card can be reused for different rooms.
 */
package com.obvodor.dartsmind.lobby

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.views.ComAvatarView
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

open class RoomCard : ConstraintLayout {

    /**
     * box fills the card and parents every other child except rightButton, which lives inside
     * innerBox.
     */
    val box: ConstraintLayout
    val innerBox: ConstraintLayout
    /**
     * Square tile, viewH on each side; the small avatars and the creator area are anchored to it.
     */
    val gameNameView = ConstraintLayout(context)
    private val gameNameBg = ImageView(context)
    private val gameNameLabel = TextView(context)
    /**
     * Holds the row of small avatars; update hides the whole box for two or fewer players.
     */
    val smallAvatarBox: ConstraintLayout
    /**
     * The constructor fills this with exactly four avatars, and update indexes it by player
     * position.
     */
    private var smallAvatars: MutableList<PlayerAvatar> = arrayListOf()
    /**
     * update passes it the creator id and writes the upper-cased creator name into its name label.
     */
    val comAvatarView = ComAvatarView(context, navRatio, false)
    /**
     * No click listener is set here; it sits at the right end of innerBox.
     */
    val rightButton: ZLButton
    private val settingsLabel: TextView

    companion object {
        /**
         * Card height and tile size shared by all instances, evaluated once when the companion is
         * first used.
         */
        val viewH = 82.dpToPxS(navRatio)
    }


    /**
     * This is the only constructor, so the card is built in code and has no AttributeSet
     * constructor for XML inflation.
     */
    constructor(context: Context) : super(context) {
        // Clipping is off on the card and on box, so the small avatar row, pushed by a negative
        // bottom margin, can draw past the card's edge.
        clipChildren = false
        clipToOutline = false

        box = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()

            clipChildren = false
            clipToOutline = false
        }
        addView(box)

        gameNameView.layoutParams = LayoutParams(viewH, viewH)
        gameNameView.id = View.generateViewId()
        box.addView(gameNameView)

        gameNameBg.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        gameNameBg.id = View.generateViewId()
        // mutate gives this background its own state, so the red tint does not spread to other
        // users of the same drawable; the !! throws if the resource cannot be loaded.
        var bg = ResourcesCompat.getDrawable(
            gameNameBg.resources,
            R.drawable.ic_smooth_round_rect, context.theme
        )!!.mutate()
        bg.setTint(ZLColor.redSoft)
        gameNameBg.background = bg
        gameNameView.addView(gameNameBg)

        gameNameLabel.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        gameNameLabel.id = View.generateViewId()
        gameNameLabel.gravity = Gravity.CENTER
        gameNameLabel.setMainFont(22F, navRatio, true)
        // Placeholder text until update sets the real game name.
        gameNameLabel.text = "X01"
        gameNameLabel.setTextColor(Color.WHITE)
        ViewHelpers.setPaddingWithNavRatio(
            gameNameLabel, 8, 8.dpToPxS(
                navRatio
            ), 1.dpToPxS(navRatio), 0
        )
        // Two lines by default; update may lower this to one.
        gameNameLabel.maxLines = 2
        gameNameView.addView(gameNameLabel)

        smallAvatarBox = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()

            clipChildren = false
            clipToOutline = false
        }
        box.addView(smallAvatarBox)

        val avatarSize = 24.dpToPxS(navRatio)
        // Exactly four placeholder avatars are made, each disabled and with its badge fully
        // transparent; update later swaps in real ids.
        repeat(4) {
            PlayerAvatar(context, avatarSize, "emptyPlayerId", null).apply {
                layoutParams = LayoutParams(avatarSize, avatarSize)
                id = View.generateViewId()
                strokeColor = ZLColor.graySoft
                strokeWidth = 1
                tinyCloud?.visibility = View.INVISIBLE
                pBadgeImage.alpha = 0F
                isEnabled = false
                smallAvatars.add(this)
                smallAvatarBox.addView(this)
            }
        }
        // Overlapping row of small avatars, each shifted by the avatar size minus 4dp
        ConstraintSet().apply {
            clone(smallAvatarBox)
            // Example: with 24dp avatars, each one is offset by about 20dp times its index, so the
            // four start near 0, 20, 40 and 60dp and overlap by 4dp.
            repeat(smallAvatars.size) { playerIdx ->
                connect(
                    smallAvatars[playerIdx].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT, (avatarSize - 4.dpToPxS(navRatio)) * playerIdx
                )
            }
            applyTo(smallAvatarBox)
        }

        // Width 0 makes the width follow the constraints, which run from 40dp off the left edge to
        // the right edge, so the tile covers the box's left part.
        innerBox = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(
                0,
                viewH
            )
            id = View.generateViewId()

            background = GradientDrawable().apply {
                cornerRadius = 6.dpToPxS(navRatio).toFloat()
                setColor(Color.WHITE)
            }

            // Clipping to the outline cuts children to the 6dp rounded background, so the square
            // right button takes the box's corners.
            clipChildren = true
            clipToOutline = true
        }
        // Index 0 puts innerBox first in box's drawing order, so the tile, the creator area, the
        // separator and the label all draw over it.
        box.addView(innerBox, 0)
        // The avatar is added to box rather than innerBox, so it is laid out against the whole
        // card.
        comAvatarView.apply {
            this.avatar.imDotStrokeColor = Color.WHITE
            this.avatar.hideOfflineDot = false
            this.avatar.isOnline = true
            box.addView(this)
        }

        // The button is 72dp wide and as tall as innerBox; radius 0 keeps it square and leaves the
        // rounding to innerBox's clip.
        rightButton = ZLButton(context).apply {
            layoutParams = LayoutParams(
                72.dpToPxS(navRatio),
                LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            ViewHelpers.setPaddingWithNavRatio(
                textView, 6, 6.dpToPxS(navRatio), 1.dpToPxS(navRatio), 0
            )
            textView.setMainFont(18F, navRatio, true)
            textView.text = context.getString(R.string.join).uppercase()

            bgColor = ZLColor.coffeeDeep
            radius = 0F
            rippleColor = ZLColor.grayRipple_deep

        }
        innerBox.addView(rightButton)
        // Only a right-edge constraint is set, since the height already matches the parent.
        ConstraintSet().apply {
            clone(innerBox)
            connect(
                rightButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )
            applyTo(innerBox)
        }

        // One-pixel line whose width comes from the constraints below.
        var mainSeparator = View(context).apply {
            layoutParams = LayoutParams(0, 1)
            id = View.generateViewId()
            this.setBackgroundColor(ZLColor.grayDeep)
        }
        box.addView(mainSeparator)

        // Width 0 lets it span exactly the separator's width; the placeholder text is replaced in
        // update.
        settingsLabel = TextView(context).apply {
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            text = "SettingsLabel"
            maxLines = 1
            setMainFont(14F, navRatio, true)
            setTextColor(ZLColor.grayDeep)
        }


        box.addView(settingsLabel)
        // This set must run after every child has been added to box, because clone copies only the
        // children present and applyTo affects only those views.
        ConstraintSet().apply {
            clone(box)
            connect(
                innerBox.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                40.dpToPxS(navRatio)
            )
            // Top and bottom pin innerBox to the full card height.
            connect(innerBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    .also {
                        connect(innerBox.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                        connect(
                            innerBox.id,
                            ConstraintSet.BOTTOM,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.BOTTOM
                        )
                    }

            connect(gameNameView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(gameNameView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(
                gameNameView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )

            // Left and right to the tile's edges centre the avatar row horizontally under the
            // tile.
            connect(smallAvatarBox.id, ConstraintSet.LEFT, gameNameView.id, ConstraintSet.LEFT)
            connect(smallAvatarBox.id, ConstraintSet.RIGHT, gameNameView.id, ConstraintSet.RIGHT)
            connect(
                smallAvatarBox.id,
                ConstraintSet.BOTTOM,
                gameNameView.id,
                ConstraintSet.BOTTOM,
                -2.dpToPxS(navRatio)
            )


            // The creator area runs from 6dp right of the tile to 78dp before the right edge,
            // which clears the 72dp button by 6dp.
            connect(
                comAvatarView.id,
                ConstraintSet.LEFT,
                gameNameView.id,
                ConstraintSet.RIGHT,
                6.dpToPxS(navRatio)
            )
            connect(
                comAvatarView.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                78.dpToPxS(navRatio)
            )
            connect(
                comAvatarView.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            // The 20dp bottom margin leaves room for the separator and the settings label below
            // it.
            connect(
                comAvatarView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                20.dpToPxS(navRatio)
            )

            // The separator sits 5dp below the creator area and starts at that area's left edge.
            connect(
                mainSeparator.id,
                ConstraintSet.TOP,
                comAvatarView.id,
                ConstraintSet.BOTTOM,
                5.dpToPxS(navRatio)
            )
            connect(
                mainSeparator.id,
                ConstraintSet.LEFT,
                comAvatarView.id,
                ConstraintSet.LEFT
            )
            connect(
                mainSeparator.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                82.dpToPxS(navRatio)
            )

            // Top and bottom constraints centre the wrap-height label between the separator and
            // the card bottom.
            connect(
                settingsLabel.id,
                ConstraintSet.TOP,
                mainSeparator.id,
                ConstraintSet.BOTTOM,
            )
            connect(
                settingsLabel.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
            )
            connect(
                settingsLabel.id,
                ConstraintSet.LEFT,
                mainSeparator.id,
                ConstraintSet.LEFT,
            )
            connect(
                settingsLabel.id,
                ConstraintSet.RIGHT,
                mainSeparator.id,
                ConstraintSet.RIGHT,
            )
            applyTo(box)
        }
    }


    /**
     * Rebinds every data-driven part of the card; call it each time the card is reused, because
     * font, background, texts, maxLines and visibilities are all set again.
     */
    fun update(cellData: LobbyCellData) {

        // Resetting to 22 first stops a card reused from an X01 room from keeping the larger 30
        // size.
        gameNameLabel.setMainFont(22F, navRatio, true)
        // Each branch loads a fresh mutated copy tinted by game family: X01 red, cricket black,
        // practice yellow and NotSupported gray. Any other name gets the untinted party drawable.
        if (GameType.x01Types.contains(cellData.gameName)) {
            gameNameLabel.setMainFont(30F, navRatio, true)
            gameNameBg.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_smooth_round_rect, context.theme
            )!!.mutate().apply { setTint(ZLColor.redSoft) }
        } else if (GameType.cricketTypes.contains(cellData.gameName))
            gameNameBg.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_smooth_round_rect, context.theme
            )!!.mutate().apply { setTint(ZLColor.blackSoft) }
        else if (GameType.practiceTypes.contains(cellData.gameName))
            gameNameBg.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_smooth_round_rect, context.theme
            )!!.mutate().apply { setTint(ZLColor.yellowSoft) }
        else if (cellData.gameName == GameName.NotSupported) {
            gameNameBg.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_smooth_round_rect, context.theme
            )!!.mutate().apply { setTint(ZLColor.graySoft) }
        } else gameNameBg.background = ResourcesCompat.getDrawable(
            resources, R.drawable.smooth_round_rect_party, context.theme)

        // Locale.ROOT keeps the upper-casing independent of the device language.
        gameNameLabel.text = cellData.gameNameString.uppercase(Locale.ROOT)
        // Only a single word that countLines reports as one line gets one line; for example "ROUND
        // ROBIN" contains a space and gets 2.
        gameNameLabel.maxLines =
            if (cellData.gameNameString.split(" ").size == 1 && cellData.gameNameString.countLines() == 1) 1 else 2

        comAvatarView.update(cellData.creatorId)
        comAvatarView.name.text = cellData.creatorName.uppercase(Locale.ROOT)

        // Small avatars show only for three or more players; for example, 3 ids show avatars 0 to
        // 2 and set avatar 3 to GONE.
        smallAvatarBox.visibility = if (cellData.playerIds.size <= 2) View.INVISIBLE else View.VISIBLE
        repeat(4) {
            smallAvatars[it].visibility =
                if (it >= cellData.playerIds.size) View.GONE else View.VISIBLE
        }
        // This expects at most four ids, one for each small avatar created in the constructor.
        cellData.playerIds.forEachIndexed { idx, id ->
            smallAvatars[idx].update(id)
        }

        // With an empty match setting, only the setting shows; otherwise "best of 3" and "501"
        // become "BEST OF 3 | 501".
        settingsLabel.text = if (cellData.matchSettingString.isEmpty()) {
            cellData.settingString.uppercase(Locale.ROOT)
        } else {
            "${cellData.matchSettingString.uppercase(Locale.ROOT)} | ${cellData.settingString.uppercase(Locale.ROOT)}"
        }
    }
}
