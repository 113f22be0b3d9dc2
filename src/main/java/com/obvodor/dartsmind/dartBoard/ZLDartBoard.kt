package com.obvodor.dartsmind.dartBoard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLPointF
import kotlin.math.PI
import kotlin.math.max

/**
 * The board itself, a square of side 2r: it draws the beds from perfectBoard, holds the highlight
 * and cricket overlays, and marks the darts of the round. Board coordinates (Shoot.actualPoint)
 * have the centre at (1, 1) and the outer edge of the double ring at radius 1, so a point (x, y)
 * lands at (x * r, y * r) here.
 */
class ZLDartBoard(context: Context, private val r: Float) : ConstraintLayout(context) {

    val highlightedZone = DartBoardHighlightedZone(context, r)
    val cricketUnsealedZones = DartBoardCricketUnsealedZones(context, r)

    // When true, the highlighted target is taken away as soon as a dart lands.
    var removeHighlightedZoneWhenShoot = true

    // One entry per dart of the round, in board coordinates; null for a dart that missed the board
    // without a recorded point.
    val onBoardDartPointArray = mutableListOf<PointF?>()
    private val dartViews = mutableListOf<View?>()

    private val paint = Paint().apply { isAntiAlias = true }

    private fun ringRect(radius: Float) = RectF(r - radius * r, r - radius * r, r + radius * r, r + radius * r)

    private val wholeSingleMidR = (perfectBoard.outerBullR + 1f) * 0.5f
    private val wholeSingleRect = ringRect(wholeSingleMidR)
    private val doubleRect = ringRect(perfectBoard.doubleMidR)
    private val tripleRect = ringRect(perfectBoard.tripleMidR)
    private val outerBullRect = ringRect(perfectBoard.outerBullR)
    private val innerBullRect = ringRect(perfectBoard.innerBullR)

    private val dartSize = max(dpToPxS(7), (r * 0.07f).toInt())

    init {
        layoutParams = LayoutParams((r * 2).toInt(), (r * 2).toInt())
        clipChildren = false
        clipToPadding = false
        setWillNotDraw(false)

        for (overlay in listOf<View>(cricketUnsealedZones, highlightedZone)) {
            overlay.layoutParams = LayoutParams((r * 2).toInt(), (r * 2).toInt())
            overlay.id = generateViewId()
            overlay.setWillNotDraw(false)
            addView(overlay)
        }
        // The cricket overlay is shown only by the pages that play cricket.
        cricketUnsealedZones.visibility = View.GONE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.style = Paint.Style.STROKE
        for ((number, range) in perfectBoard.zoneRadianDict) {
            val startAngle = range.first * (180f / PI.toFloat())
            val isRed = perfectBoard.redDTNumbers.contains(number)
            // The single beds alternate dark and light; the double and triple beds red and green.
            paint.color = if (isRed) ZLColor.blackDeep else ZLColor.zoneS
            paint.strokeWidth = (1f - perfectBoard.outerBullR) * r
            canvas.drawArc(wholeSingleRect, startAngle, 18f, false, paint)
            paint.color = if (isRed) ZLColor.redSoft else ZLColor.greenSoft
            paint.strokeWidth = perfectBoard.doubleThickness * r
            canvas.drawArc(doubleRect, startAngle, 18f, false, paint)
            paint.strokeWidth = perfectBoard.tripleThickness * r
            canvas.drawArc(tripleRect, startAngle, 18f, false, paint)
        }
        paint.style = Paint.Style.FILL
        paint.color = ZLColor.greenSoft
        canvas.drawOval(outerBullRect, paint)
        paint.color = ZLColor.redSoft
        canvas.drawOval(innerBullRect, paint)
    }

    /**
     * Marks the dart on the board: at its recorded point, or, when it has none, in the middle of the
     * bed it hit. A miss without a recorded point is kept in the list but not drawn.
     */
    fun addDartToBoard(shootAtIndex: Shoot, gameContext: GameContext, animated: Boolean) {
        if (removeHighlightedZoneWhenShoot) {
            removeHighlightedZone()
        }
        val point = shootAtIndex.actualPoint?.let { PointF(it[0].toFloat(), it[1].toFloat()) }
            ?: pointOfZone(shootAtIndex)
        onBoardDartPointArray.add(point)
        if (point == null) {
            dartViews.add(null)
            return
        }
        val dartView = View(context).apply {
            layoutParams = LayoutParams(dartSize, dartSize)
            id = generateViewId()
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ZLColor.yellowSoft)
                setStroke(max(1, dartSize / 6), ZLColor.blackDeep)
            }
            x = point.x * r - dartSize * 0.5f
            y = point.y * r - dartSize * 0.5f
        }
        addView(dartView)
        dartViews.add(dartView)
        if (animated) {
            dartView.alpha = 0f
            dartView.scaleX = 2.5f
            dartView.scaleY = 2.5f
            dartView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(250).start()
        }
    }

    fun removePreviousDart() {
        if (dartViews.isEmpty()) return
        dartViews.removeAt(dartViews.size - 1)?.let { removeView(it) }
        onBoardDartPointArray.removeAt(onBoardDartPointArray.size - 1)
    }

    fun clearBoard() {
        dartViews.forEach { view -> view?.let { removeView(it) } }
        dartViews.clear()
        onBoardDartPointArray.clear()
    }

    /**
     * zone is (stage, number) as DartBoardHighlightedZone.currentZone takes it.
     */
    fun highlightZone(zone: Pair<Int, Int>, withAnimation: Boolean) {
        highlightedZone.animate().cancel()
        highlightedZone.currentZone = zone
        highlightedZone.visibility = View.VISIBLE
        if (withAnimation) {
            highlightedZone.alpha = 0f
            highlightedZone.animate().alpha(1f).setDuration(300).start()
        } else {
            highlightedZone.alpha = 1f
        }
    }

    fun removeHighlightedZone() {
        highlightedZone.animate().cancel()
        highlightedZone.currentZone = Pair(0, 0)
    }

    // The middle of the bed a shoot names, in board coordinates; null for a miss.
    private fun pointOfZone(shoot: Shoot): PointF? {
        val center = PointF(1f, 1f)
        if (shoot.multiple == 0 || shoot.zoneNumber == 26 || shoot.zoneNumber == 0) return null
        if (shoot.zoneNumber == 25) {
            val radian = ((0..360).random().toFloat() / 360f) * 2f * PI.toFloat()
            val radius = if (shoot.multiple == 1) perfectBoard.outerBullMidR else 0f
            return ZLPointF.pointOnCircle(center, radius, radian)
        }
        val radian = perfectBoard.zoneMidRadians[shoot.zoneNumber] ?: return null
        val radius = when (shoot.multiple) {
            1 -> perfectBoard.singleOuterPartMidR
            2 -> perfectBoard.doubleMidR
            else -> perfectBoard.tripleMidR
        }
        return ZLPointF.pointOnCircle(center, radius, radian)
    }
}
