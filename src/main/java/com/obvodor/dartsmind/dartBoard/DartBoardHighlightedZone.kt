/*
 * Draws a yellow highlight for one dartboard target on a board of radius r. The target is chosen
 * by currentZone as a (stage, number) pair. Each ring's geometry is computed once from
 * perfectBoard ratios times r, as a rectangle centred on (r, r) plus a thickness, so a stroked arc
 * of that width covers exactly that ring's band. Setting currentZone triggers a redraw. onDraw
 * then picks the bull, all-doubles, all-triples or single-sector drawing, and reconfigures the one
 * shared Paint before each draw call.
 */
package com.obvodor.dartsmind.dartBoard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.zlSupport.ZLColor
import kotlin.math.PI

class DartBoardHighlightedZone(context: Context, private val r: Float) : ConstraintLayout(context) {
    /**
     * First is the stage and second is the number or one of the codes listed in onDraw. For
     * sectors, stage 1 is the single areas, 2 the double and 3 the triple; for 25, stage 1 is the
     * outer bull and 2 the inner bull. Assigning a new pair invalidates the view, so onDraw runs
     * again.
     */
    var currentZone = Pair(0, 0)
        set(value) {
            field = value
            invalidate()
        }

    /**
     * This has no setter, so changing it alone does not redraw; set it before currentZone to see
     * the effect. When true, a single number fills its whole sector and 25 fills the whole bull
     * disc, whatever the stage.
     */
    var isHighlightWholeNumber = false


    private val doubleThickness = perfectBoard.doubleThickness * r
    private val doubleMidR = perfectBoard.doubleMidR * r
    /**
     * Android centres a stroke on its path, so a stroke of doubleThickness on this rectangle
     * covers doubleMidR ± doubleThickness / 2. The triple, single and whole-single rectangles
     * below work the same way.
     */
    private val doubleRect = RectF(r - doubleMidR, r - doubleMidR, r + doubleMidR, r + doubleMidR)

    private val tripleThickness = perfectBoard.tripleThickness * r
    private val tripleMidR = perfectBoard.tripleMidR * r
    private val tripleRect = RectF(r - tripleMidR, r - tripleMidR, r + tripleMidR, r + tripleMidR)


    private val outerBullThickness = perfectBoard.outerBullThickness * r
    private val outerBullR = perfectBoard.outerBullR * r
    private val outerBullRect: RectF =
        RectF(
            r - outerBullR,
            r - outerBullR,
            r + outerBullR,
            r + outerBullR,
        )
    /**
     * This is inset by half the stroke width, so the outer bull ring drawn as a stroke ends
     * exactly at outerBullR and reaches inward by outerBullThickness.
     */
    private val outerBullRectForStroke: RectF =
        RectF(
            r - outerBullR + 0.5f * outerBullThickness,
            r - outerBullR + 0.5f * outerBullThickness,
            r + outerBullR - 0.5f * outerBullThickness,
            r + outerBullR - 0.5f * outerBullThickness,
        )

    private val innerBullR = perfectBoard.innerBullR * r
    private val innerBullRect: RectF =
        RectF(
            r - innerBullR,
            r - innerBullR,
            r + innerBullR,
            r + innerBullR,
        )

    private val singleOuterPartThickness = perfectBoard.singleOuterPartThickness * r
    private val singleOuterPartMidR = perfectBoard.singleOuterPartMidR * r
    private val singleOuterPartRect =
        RectF(
            r - singleOuterPartMidR,
            r - singleOuterPartMidR,
            r + singleOuterPartMidR,
            r + singleOuterPartMidR,
        )

    private val singleInnerPartThickness = perfectBoard.singleInnerPartThickness * r
    private val singleInnerPartMidR = perfectBoard.singleInnerPartMidR * r
    private val singleInnerPartRect =
        RectF(
            r - singleInnerPartMidR,
            r - singleInnerPartMidR,
            r + singleInnerPartMidR,
            r + singleInnerPartMidR,
        )


    /**
     * This band runs from the outer bull's edge to the board edge r. For example, with r = 100 and
     * an outerBullR ratio of 0.1, the thickness is 90 and the mid radius is 55, so the stroke
     * spans radii 10 to 100.
     */
    private val wholeSingleThickness = r - (perfectBoard.outerBullR * r)
    private val wholeSingleMidR: Float = (perfectBoard.outerBullR + 1.0f) * r * 0.5f
    private val wholeSingleRect =
        RectF(
            r - wholeSingleMidR,
            r - wholeSingleMidR,
            r + wholeSingleMidR,
            r + wholeSingleMidR,
        )

    /**
     * Every draw call in onDraw shares this paint. Style and strokeWidth persist between calls, so
     * each branch sets them before drawing.
     */
    private val paint =
        Paint().apply {
            color = ZLColor.yellowSoft
            strokeWidth = 0f
            isAntiAlias = true
            style = Paint.Style.STROKE
        }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A number that is neither a single number from DartScorePossibility nor one of the codes
        // below draws nothing.
        val (stage, number) = currentZone
        // 222: every double, 333: every triple, 2501: outer bull, 2502: inner bull
        if (number in DartScorePossibility.allSingleNumber || number in listOf(222, 333, 2501, 2502)) {
            if (number in listOf(25, 2501, 2502)) {
                if (number == 2501) {
                    paint.apply {
                        style = Paint.Style.FILL
                        strokeWidth = 0f
                    }
                    // A 360 degree filled arc with useCenter true is a full disc, so it also
                    // covers the inner bull.
                    canvas.drawArc(
                        outerBullRect,
                        0f,
                        360f,
                        true,
                        paint,
                    )
                } else if (number == 2502) {
                    paint.apply {
                        style = Paint.Style.FILL
                        strokeWidth = 0f
                    }
                    canvas.drawArc(
                        innerBullRect,
                        0f,
                        360f,
                        true,
                        paint,
                    )
                } else {
                    if (isHighlightWholeNumber) {
                        paint.apply {
                            style = Paint.Style.FILL
                            strokeWidth = 0f
                        }
                        canvas.drawArc(
                            outerBullRect,
                            0f,
                            360f,
                            true,
                            paint,
                        )
                    } else {
                        // Stage 1 strokes only the outer bull ring and leaves the inner bull
                        // clear. Stage 2 fills the inner bull, and any other stage draws nothing.
                        if (currentZone.first == 1) {
                            paint.apply {
                                style = Paint.Style.STROKE
                                strokeWidth = outerBullThickness
                            }
                            canvas.drawArc(
                                outerBullRectForStroke,
                                0f,
                                360f,
                                false,
                                paint,
                            )
                        } else if (currentZone.first == 2) {
                            paint.apply {
                                style = Paint.Style.FILL
                                strokeWidth = 0f
                            }
                            canvas.drawArc(
                                innerBullRect,
                                0f,
                                360f,
                                true,
                                paint,
                            )
                        }
                    }
                }
            } else {
                // All doubles means the full double ring plus the filled inner bull disc.
                if (number == 222) {
                    paint.apply {
                        style = Paint.Style.STROKE
                        strokeWidth = doubleThickness
                    }
                    canvas.drawArc(
                        doubleRect,
                        0f,
                        360f,
                        false,
                        paint,
                    )

                    paint.apply {
                        style = Paint.Style.FILL
                        strokeWidth = 0f
                    }
                    canvas.drawArc(
                        innerBullRect,
                        0f,
                        360f,
                        true,
                        paint,
                    )
                } else if (number == 333) {
                    paint.apply {
                        style = Paint.Style.STROKE
                        strokeWidth = tripleThickness
                    }
                    canvas.drawArc(
                        tripleRect,
                        0f,
                        360f,
                        false,
                        paint,
                    )
                } else {
                    // getValue throws if number has no entry in zoneRadianDict. Only the lower
                    // bound of the sector's radian range is used, converted to degrees for Canvas;
                    // for example, PI / 2 becomes 90. Every sector arc sweeps 18 degrees, one
                    // twentieth of the circle.
                    val (min, _) = perfectBoard.zoneRadianDict.getValue(number)
                    val startAngle = (min.toFloat() * (180f / PI.toFloat()))
                    paint.style = Paint.Style.STROKE
                    if (isHighlightWholeNumber) {
                        paint.strokeWidth = wholeSingleThickness
                        canvas.drawArc(
                            wholeSingleRect,
                            startAngle,
                            18f,
                            false,
                            paint,
                        )
                    } else {
                        // Stage 1 strokes both single bands of the sector, the outer and the inner
                        // part. Stage 2 strokes the double band and stage 3 the triple band, and
                        // other stages draw nothing.
                        if (stage == 1) {
                            paint.strokeWidth = singleOuterPartThickness
                            canvas.drawArc(
                                singleOuterPartRect,
                                startAngle,
                                18f,
                                false,
                                paint,
                            )

                            paint.strokeWidth = singleInnerPartThickness
                            canvas.drawArc(
                                singleInnerPartRect,
                                startAngle,
                                18f,
                                false,
                                paint,
                            )
                        } else if (stage == 2) {
                            paint.strokeWidth = doubleThickness
                            canvas.drawArc(
                                doubleRect,
                                startAngle,
                                18f,
                                false,
                                paint,
                            )
                        } else if (stage == 3) {
                            paint.strokeWidth = tripleThickness
                            canvas.drawArc(
                                tripleRect,
                                startAngle,
                                18f,
                                false,
                                paint,
                            )
                        }
                    }
                }
            }
        }
    }
}
