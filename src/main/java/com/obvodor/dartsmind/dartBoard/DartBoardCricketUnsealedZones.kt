/*
 * Draws Cricket overlays for one player's marks on a ConstraintLayout of radius r. update() reads
 * the second entry of the game context's mark array, reads the slop flag in Tactic games, and
 * invalidates the view so onDraw repaints. onDraw works through fixed steps in order: whole single
 * wedges, outer bull, double ring with inner bull, then triple ring. All the steps share one
 * Paint, and each step resets the style, width, shader or color it needs. All geometry is
 * perfectBoard fractions scaled by r and centered at (r, r).
 */
package com.obvodor.dartsmind.dartBoard

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor

class DartBoardCricketUnsealedZones(context: Context, r: Float) : ConstraintLayout(context) {
    private val r: Float = r;
    private val doubleThickness: Float = perfectBoard.doubleThickness * r
    private val doubleMidR: Float = perfectBoard.doubleMidR * r
    private val doubleRect: RectF = RectF(r - doubleMidR, r - doubleMidR, r + doubleMidR, r + doubleMidR)
    private val tripleThickness: Float = perfectBoard.tripleThickness * r
    private val tripleMidR: Float = perfectBoard.tripleMidR * r
    private val tripleRect: RectF = RectF(r - tripleMidR, r - tripleMidR, r + tripleMidR, r + tripleMidR)
    private val outerBullR: Float = perfectBoard.outerBullR * r
    private val outerBullRect: RectF = RectF(r - outerBullR, r - outerBullR, r + outerBullR, r + outerBullR)
    private val innerBullR: Float = perfectBoard.innerBullR * r
    private val innerBullRect: RectF = RectF(r - innerBullR, r - innerBullR, r + innerBullR, r + innerBullR)
    /**
     * A stroke this wide, centered on wholeSingleMidR, covers from the outer bull's edge out to r.
     * With outerBullR ≈ 0.094, the band runs from 0.094r to r, and its middle is at 0.547r.
     */
    private val wholeSingleThickness: Float = r - perfectBoard.outerBullR * r
    private val wholeSingleMidR: Float = (perfectBoard.outerBullR + 1) * r * 0.5f
    private val wholeSingleRect: RectF = RectF(r - wholeSingleMidR, r - wholeSingleMidR, r + wholeSingleMidR, r + wholeSingleMidR)
    private val bitmapShaderInvalid: BitmapShader = BitmapShader(BitmapFactory.decodeResource(resources, R.drawable.tile_line_slash_invalid), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    private val bitmapShaderSealed: BitmapShader = BitmapShader(BitmapFactory.decodeResource(resources, R.drawable.tile_line_slash_sealed), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)

    private val paint: Paint = Paint().apply {
        color = ZLColor.blackDeep
        strokeWidth = 0f
        isAntiAlias = true
        style = Paint.Style.STROKE
        shader = bitmapShaderInvalid
    }
    private var cricketMarkDict: Map<Int, Int> = mapOf<Int,Int>()
    private var isSlop = false

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A key counts as unsealed when its mark value is not 4; keys 25, 222 and 333 land here
        // too and are tested below.
        val unsealedNumbers: List<Int> = cricketMarkDict.filter{it.value != 4}.keys.toList()
        // Sealed means any of 1 to 20 that is not unsealed, so it holds both numbers marked 4 and
        // numbers missing from the map, which the loop tells apart.
        val sealedNumbers: List<Int> = (1..20).filter{!unsealedNumbers.contains(it)}

        //2. SINGLE못먹은 부분
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = wholeSingleThickness
        paint.shader = bitmapShaderSealed
        sealedNumbers.forEach{
            // radians to degrees
            val rad:Float = perfectBoard.zoneRadianDict.getValue(it).first * 57.295776f
            if (cricketMarkDict.keys.contains(it)){
                paint.shader = bitmapShaderSealed
            }
            else{
                paint.shader = bitmapShaderInvalid
            }
            // The arc starts at the wedge's minimum angle in degrees (radians times 180/π) and
            // sweeps 18°. For 20, 29π/20 gives 261°, so the arc spans 261° to 279°, centered
            // straight up in Canvas's clockwise-from-east angles. Because useCenter is false and
            // the stroke is wide, this paints a ring segment, not a pie slice.
            canvas.drawArc(wholeSingleRect, rad, 18F, false, paint)
        }

        //3 OUTER BULL 구멍
        if (cricketMarkDict.keys.contains(25)){
            // With an entry for 25, the outer bull disc is hatched as sealed only at value 4; with
            // no entry it is hatched as invalid in the else branch.
            if (!unsealedNumbers.contains(25)){
                paint.style = Paint.Style.FILL
                paint.strokeWidth = 0f
                paint.shader = bitmapShaderSealed
                canvas.drawArc(outerBullRect, 0F, 360F, true, paint)
            }
        }
        else{
            paint.style = Paint.Style.FILL
            paint.strokeWidth = 0f
            paint.shader = bitmapShaderInvalid
            canvas.drawArc(outerBullRect, 0F, 360F, true, paint)
        }


        //4 DOUBLE 못먹은 부분
        if (cricketMarkDict.keys.contains(222) && unsealedNumbers.contains(222)){
            // Key 222 stands for the double ring: while it is present and not at 4, each zone with
            // a map entry, or every zone when isSlop is set, gets a plain colored stroke.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = doubleThickness
            // Clearing the shader lets paint.color show; a shader left over from the earlier steps
            // would paint over it.
            paint.shader = null
            perfectBoard.zoneRadianDict.forEach{
                if (isSlop || cricketMarkDict.keys.contains(it.key)){
                    val rad:Float = it.value.first * 57.295776f
                    // The color follows redDTNumbers: red for those ten numbers, green for the
                    // rest.
                    paint.color = if(perfectBoard.redDTNumbers.contains(it.key)) ZLColor.redSoft else ZLColor.greenSoft
                    canvas.drawArc(doubleRect, rad, 18F, false, paint)
                }
            }
            //5. BULL 구멍
            paint.style = Paint.Style.FILL
            paint.strokeWidth = 0f
            paint.color = ZLColor.redSoft
            // The inner bull is filled only inside the double branch, on top of any outer bull
            // hatching drawn earlier.
            canvas.drawArc(innerBullRect, 0F, 360F, true, paint)
        }

        //6 TRIPLE 못먹은 부분
        if (cricketMarkDict.keys.contains(333) && unsealedNumbers.contains(333)){
            // This pass works like the double pass but is keyed on 333 and drawn on the triple
            // ring; it draws no bull.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = tripleThickness
            paint.shader = null
            perfectBoard.zoneRadianDict.forEach{
                if (isSlop || cricketMarkDict.keys.contains(it.key)){
                    val rad:Float = it.value.first * 57.295776f
                    paint.color = if(perfectBoard.redDTNumbers.contains(it.key)) ZLColor.redSoft else ZLColor.greenSoft
                    canvas.drawArc(tripleRect, rad, 18F, false, paint)
                }
            }
        }
    }

    public fun update(gameContext: GameContext) {
        // Throws if the context has no mark array; only index 1 is read.
        val cricketMarkDictArray = gameContext.cricketMarkDictArray!!
        cricketMarkDict = cricketMarkDictArray[1]
        if (gameContext.gameName == GameName.Tactic){
            // The flag is read only in Tactic games and otherwise keeps its last value; a null
            // flag throws.
            isSlop = gameContext.isSlop!!
            zlPrint("isSlop   : " + isSlop)
        }
        // This only schedules a redraw, so the new map shows on the next draw pass.
        this.invalidate() // onDraw 호출
    }
}
