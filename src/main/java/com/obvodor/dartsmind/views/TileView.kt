package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.appSupport.withAlpha

/**
 * Fills itself with a repeating bitmap pattern tinted with lineColor, which defaults to white at
 * 20% alpha.
 */
class TileView(context: Context, imageId: Int, lineColor: Int = Color.WHITE.withAlpha(0.2f)) : ConstraintLayout(context) {

    init {
        val boxView = View(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            // imageId must resolve to a bitmap drawable. A vector or any other drawable type makes
            // the cast throw.
            background = ResourcesCompat.getDrawable(resources, imageId, context.theme)
                .let { it as BitmapDrawable }
                .also { 
                    it.tileModeX = Shader.TileMode.REPEAT
                    it.tileModeY = Shader.TileMode.REPEAT
                }
            // The tint recolours the pattern's opaque pixels, so one image can serve any colour.
            backgroundTintList = ColorStateList.valueOf(lineColor)
        }
        addView(boxView)
    }
}
