/*
 * A palette of color ints held in a companion object. Most are opaque, hand-picked RGB values; a
 * few are derived from others with darker or withAlpha. It also offers a helper that picks black
 * or white as the contrasting color for a background.
 */
package com.obvodor.dartsmind.zlSupport

import android.graphics.Color
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.withAlpha

class ZLColor {
    companion object {
        //region Important colors
        val redLight = Color.argb(255, 229, 172, 173)
        val redSoft = Color.argb(255, 190, 50, 50)
        val redDeep = Color.argb(255, 130, 16, 16)
        val blackSoft = Color.argb(255, 61, 61, 61)
        val blackSoftWarm = Color.argb(255, 80, 70, 60)
        val blackDeep = Color.argb(255, 30, 30, 30)
        val yellowSoft = Color.argb(255, 250, 185, 88)
        val yellowDeep = Color.argb(255, 202, 131, 25)
        val grayLight = Color.argb(255, 227, 227, 227)
        val graySoft = Color.argb(255, 185, 185, 185)
        val grayDeep = Color.argb(255, 125, 125, 125)
        val purple = Color.argb(255, 143, 94, 206)
        //endregion

        //region Coffee and Blue
        val coffeeUltraLight = Color.argb(255, 200, 189, 186)
        val coffeeLight = Color.argb(255, 217, 207, 204)
        val coffeeSoft = Color.argb(255, 161, 136, 127)
        /**
         * Companion properties initialize in declaration order, so coffeeSoft must stay above this
         * line.
         */
        val coffeeDeep = darker(coffeeSoft, 0.22f)
        val blueSoft = Color.argb(255, 44, 129, 195)
        //endregion

        //region Green and other colors
        val tiffany = Color.argb(255, 51, 215, 218)
        val christmasGreen = Color.argb(255, 3, 134, 123)

        val greenLight = Color.argb(255, 129, 206, 187)
        val greenSoft = Color.argb(255, 25, 165, 130)
        val greenDeep = Color.argb(255, 5, 140, 105)
        //endregion

        val redControl = redSoft

        // region zone colors
        val zoneS = Color.argb(255, 245, 235, 220)  // #F5EBDC
        val zoneD = Color.argb(255, 230, 215, 185)  // #E6D7B9
        val zoneT = Color.argb(255, 230, 195, 130)  // #E6C382
        val zoneDeep = Color.argb(255, 238, 164, 36)
        val zoneStroke = Color.argb(255, 205, 185, 165) // #CDB9A5
        //endregion

        val grayRipple_soft = withAlpha(blackDeep, 0.4f)
        /**
         * The same base as grayRipple_soft but with more opacity; ZLCheckableButton uses it as its
         * default ripple.
         */
        val grayRipple_deep = withAlpha(blackDeep, 0.66f)

        /**
         * Derived from grayDeep, so it changes whenever grayDeep does.
         */
        val navBarColor: Int = darker(grayDeep, 0.16f)

        /**
         * Black on a light background, white on a dark one (perceived brightness above or below
         * one half).
         */
        fun invertWhiteBlack(bgColor: Int): Int {
            // Worked values: graySoft (185,185,185) gives 185/255 ≈ 0.73, which returns BLACK;
            // blackDeep (30,30,30) gives about 0.12, which returns WHITE. A brightness of exactly
            // 0.5 returns WHITE.
            val brightness = (0.299 * Color.red(bgColor) + 0.587 * Color.green(bgColor) + 0.114 * Color.blue(bgColor)) / 255
            return if (brightness > 0.5) Color.BLACK else Color.WHITE
        }
    }
}
