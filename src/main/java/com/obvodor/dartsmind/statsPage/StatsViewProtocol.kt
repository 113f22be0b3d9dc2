/*
 * Lets a stats page view report its height as an integer.
 */
package com.obvodor.dartsmind.statsPage

interface StatsViewProtocol {
    val viewHeight: Int
}
