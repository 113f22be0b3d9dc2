/*
 * Static helpers for circle geometry in screen coordinates: an angle from a center to a point, the
 * straight-line distance between two points, and a point at a given radius and angle.
 * pointOnCircle inverts angleFromPoint, so feeding one's result into the other returns the
 * original point.
 */
package com.obvodor.dartsmind.zlSupport

import android.graphics.PointF

import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

class ZLPointF : PointF() {

    companion object {
        public fun angleFromPoint(center: PointF, pointOnCircle: PointF): Float {
            // angle from +x axis(right pos, origin at top left), CW
            var angle =
                atan2(pointOnCircle.y - center.y, pointOnCircle.x - center.x)
            // atan2 returns values in (-π, π]. This loop shifts negative angles into [0, 2π), so
            // -π/2 becomes 3π/2. Because y grows downward, that value points straight up.
            while (angle < 0) angle += 2f * Math.PI.toFloat()
            return angle
        }

        /**
         * This is the Euclidean distance. For (0,0) and (3,4) it returns 5.
         */
        public fun distanceOf2Points(pointA: PointF, pointB: PointF): Float {
            return sqrt(
                (pointA.x - pointB.x).toDouble().pow(2) + (pointA.y - pointB.y).toDouble().pow(2)
            ).toFloat()
        }

        public fun pointOnCircle(center: PointF, radius: Float, angle: Float): PointF {
            return PointF(
                center.x + radius * kotlin.math.cos(angle),
                center.y + radius * kotlin.math.sin(angle)
            )
        }
    }
}
