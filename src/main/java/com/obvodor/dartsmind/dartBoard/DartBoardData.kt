/*
 * Holds dartboard geometry as fractions of the board radius. Ring and bull sizes come in units
 * where 170 is the full radius, and each is divided by 170, so the double ring's outer edge lands
 * at 1.0. The twenty numbers get fixed center angles, which are widened into 18° wedges for
 * drawing.
 */
package com.obvodor.dartsmind.dartBoard

public class DartBoardData (
    tMidR: Float = 103f,
    dtThickness: Float = 8f,
    sBullR: Float = 15.9f,
    dBullR: Float = 6.35f
){
    /**
     * Lists the numbers in order of increasing zoneMidRadians, with 25 appended after the twenty
     * wedges.
     */
    val numberOrder = listOf<Int>(10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5, 20, 1, 18, 4, 13, 6,25)
    val allNumbers = (1..20).toList() + listOf(25)
    val redDTNumbers = listOf<Int>(20, 18, 13, 10, 2, 3, 7, 8, 14, 12)
    /**
     * With the defaults, (170 − 4)/170 ≈ 0.976 centers an 8-unit ring just inside the rim at 1.0;
     * tripleMidR is 103/170 ≈ 0.606.
     */
    val doubleMidR: Float = ((170f - dtThickness * 0.5f) / 170f)
    val tripleMidR: Float = tMidR / 170f
    val doubleThickness: Float = dtThickness / 170f
    val tripleThickness: Float = doubleThickness
    val outerBullR: Float = sBullR / 170f
    val innerBullR: Float = dBullR / 170f
    val outerBullThickness: Float = outerBullR - innerBullR
    val outerBullMidR = innerBullR + outerBullThickness * 0.5f
    val singleOuterPartMidR: Float = (doubleMidR - tripleMidR) * 0.5f + tripleMidR
    /**
     * This is the gap between the triple and double centers minus half of each ring's width;
     * tripleThickness stands in for both halves because it equals doubleThickness.
     */
    val singleOuterPartThickness = (doubleMidR - tripleMidR) - tripleThickness * 0.5f - tripleThickness * 0.5f
    val singleInnerPartMidR: Float = ((tripleMidR - tripleThickness * 0.5f) - outerBullR) * 0.5f + outerBullR
    val singleInnerPartThickness = (tripleMidR - tripleThickness * 0.5f) - outerBullR
    val zone2Range: Pair<Float, Float> = Pair(1f, doubleMidR - tripleThickness * 0.5f)
    /**
     * Both ranges give the outer radius first and the inner radius second.
     */
    val zone3Range: Pair<Float, Float> = Pair(tripleMidR + tripleThickness * 0.5f, tripleMidR - tripleThickness * 0.5f)

    private val pi: Float = kotlin.math.PI.toFloat()
    /**
     * Each step along numberOrder adds π/10, starting at π/10 for 10 and ending at 2π for 6.
     */
    val zoneMidRadians: Map<Int, Float> = mapOf(
        10 to pi / 10f,
        15 to pi / 5f,
        2 to 3f * pi / 10f,
        17 to 2f * pi / 5f,
        3 to pi / 2f,
        19 to 3f * pi / 5f,
        7 to 7f * pi / 10f,
        16 to 4f * pi / 5f,
        8 to 9f * pi / 10f,
        11 to pi,
        14 to 11f * pi / 10f,
        9 to 6f * pi / 5f,
        12 to 13f * pi / 10f,
        5 to 7f * pi / 5f,
        20 to 3f * pi / 2f,
        1 to 8f * pi / 5f,
        18 to 17f * pi / 10f,
        4 to 9f * pi / 5f,
        13 to 19f * pi / 10f,
        6 to 2f * pi
    )
    /**
     * Each center is widened by ±π/20 into an 18° wedge, so 6 spans 39π/20 to 41π/20, past 2π.
     */
    val zoneRadianDict: Map<Int, Pair<Float,Float>> = zoneMidRadians.mapValues { (key, value) ->
        val offset = pi / 20f
        val min = value - offset
        val max = value + offset
        Pair(min, max)
    }
}

/**
 * perfectBoard uses the defaults and is the instance the overlay view reads; dvBoard passes
 * different triple, ring-width and bull sizes.
 */
val perfectBoard = DartBoardData()
val dvBoard = DartBoardData(101.9f, 10f, 16.8f, 6.9f)
