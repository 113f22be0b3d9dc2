/*
 * Fills the view with one child whose background repeats a bitmap pattern in both directions and
 * recolours it with lineColor. isVertical picks the tile_line_vertical pattern; otherwise the
 * tile_line_slash pattern is used.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R

class TileLineView(context: Context, lineColor: Int, isVertical: Boolean) : ConstraintLayout(context) {
    init {
        View(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = generateViewId()
            // The cast is needed to set tile modes, so the chosen drawable resource must be a
            // bitmap.
            background = (ResourcesCompat.getDrawable(resources, if (isVertical) R.drawable.tile_line_vertical else R.drawable.tile_line_slash, context.theme) as BitmapDrawable).apply {
                tileModeX = Shader.TileMode.REPEAT
                tileModeY = Shader.TileMode.REPEAT
            }
            // A single-colour tint list gives the pattern lineColor in every view state.
            backgroundTintList = ColorStateList.valueOf(lineColor)
            addView(this)
        }
    }
}
