/*
 * Maps animation progress to a bounce: 1 minus |cos| of the scaled progress times a damping term
 * that starts at 1 and falls to 0, so output runs from 0 at x = 0 to 1 at x = 1.
 */
package com.obvodor.dartsmind.zlSupport

import android.view.animation.Interpolator
import kotlin.math.cos
import kotlin.math.pow

class BetterBounceInterpolator(
    private val mBounces: Double= 2.4,
    energyFactor: Double = 0.4
): Interpolator {
    private val mEnergy = energyFactor + 0.5
    // energy, larger the faster
    override fun getInterpolation(x: Float): Float {
        return (-Math.abs(cos(x * 10*mBounces / Math.PI)) * getCurveAdjustment(x.toDouble())
                + 1).toFloat()
    }

    private fun getCurveAdjustment(x: Double): Double {
        // With energy 0.9 and x = 0.5: 0.25 + 0.5·0.9 = 0.7, so damping is 0.3; at x = 1 it is 0
        // for any energy.
        return -(x.pow(2.0) + (1-x) * 2 * x*mEnergy) + 1
    }
}
