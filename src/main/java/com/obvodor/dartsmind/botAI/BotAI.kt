/*
 * Simulates a bot's dart throw: the factory picks a game-specific subclass, whose overrides may
 * fill shootPlan and report hand and stats states, and generateActualShoot turns that plan into
 * the Shoot where the dart actually lands. tryToShoot aims at the middle of the target zone on a
 * board of radius 1 centred at (1, 1). It then offsets the aim at random, by less as the hand
 * level rises, and maps the landing point back to a zone and multiple. The hand level comes from
 * the bot level through a lookup table, while betterHandLevel carries over between throws and
 * climbs while ContinueBetter holds.
 */
package com.obvodor.dartsmind.botAI

import android.graphics.PointF
import android.util.SizeF

import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.dartBoard.perfectBoard
import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.zlSupport.ZLPointF

import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min

open class BotAI(val gameName: GameName) {

    companion object {
        /**
         * Returns null for any game name outside the X01 types, Practice170 and StandardCricket,
         * so callers must handle a bot-less game.
         */
        fun createBotAI(gameName: GameName): BotAI? {
            return if (GameType.x01Types.contains(gameName)) {
                BotX01(gameName)
            } else if (gameName == GameName.Practice170) {
                BotPractice170(gameName)
            } else if (gameName == GameName.StandardCricket) {
                BotCricket(gameName)
            } else {
                null
            }
        }
    }

    /**
     * Set in the init block, which runs before the mindLevel and handLevel initializers below
     * because Kotlin runs them in declaration order.
     */
    var botLevel: Int
    var shootPlan: Shoot? = null

    init {
        botLevel = GameSettings.getBotLevel(gameName)
    }

    /**
     * One entry per bot level from 1 to 25, read at index botLevel - 1, so level 1 maps to 28.0
     * and level 25 to 96.0; any level outside 1..25 throws IndexOutOfBoundsException.
     */
    private val mindLevelArray = listOf<Double>(28.0, 32.0, 36.0, 40.0, 44.0, 48.0, 52.0, 55.0, 58.0, 61.0, 64.0, 67.0, 70.0, 73.0, 76.0, 78.0, 80.0, 82.0, 84.0, 86.0, 88.0, 90.0, 92.0, 94.0, 96.0)

    private val handLevelArray = listOf<Double>(28.0, 32.0, 36.0, 40.0, 44.0, 48.0, 52.0, 55.0, 58.0, 61.0, 64.0, 67.0, 70.0, 73.0, 76.0, 78.0, 80.0, 82.0, 84.0, 86.0, 88.0, 90.0, 92.0, 94.0, 96.0)

    private var mindLevel: Double = mindLevelArray[botLevel - 1]

    private var handLevel: Double = handLevelArray[botLevel - 1]

    // 目前使用的是以78打底的进阶投镖精度
    private var betterHandLevel: Double = max(handLevel, 78.0)

    open fun checkStatsState(gameContext: GameContext): StatsState { return StatsState.Normal }

    open fun checkHandLevelState(gameContext: GameContext): HandLevelState { return HandLevelState.Normal }
    open fun adjustShootToMakeStatsLower(shootPlan: Shoot, gameContext: GameContext): Shoot { return tryToShoot(shootPlan) }
    open fun adjustShootToMakeStatsHigher(shootPlan: Shoot, gameContext: GameContext): Shoot { return tryToShoot(shootPlan) }

    open fun generateShootPlan(gameContext: GameContext) { }

    /**
     * Plans on demand if no plan is stored, then applies the hand or stats adjustment and always
     * clears the plan afterwards, so every dart needs a fresh plan.
     */
    fun generateActualShoot(gameContext: GameContext): Shoot {
        if (this.shootPlan == null) {
            this.generateShootPlan(gameContext)
        }

        // Fallback when generateShootPlan left no plan: a random target, stamped with the context
        // token so the result still matches the current turn.
        var shootPlan = this.shootPlan ?: run {
            val randomPlan = randomShootPlan()
            zlPrint("randomShootPlan, 准备实际投镖时，发现shootPlan为空")
            randomPlan.token = gameContext.token
            randomPlan
        }

        val handLevelState = this.checkHandLevelState(gameContext)
        val statsState = this.checkStatsState(gameContext)

        // ContinueBetter takes priority, so a stats adjustment never runs while the bot is on a
        // streak.
        val shoot = if (handLevelState == HandLevelState.ContinueBetter) {
            tryToShoot(shootPlan, handLevelState = HandLevelState.ContinueBetter)
        } else {
            when (statsState) {
                StatsState.TooLow -> {
                    this.adjustShootToMakeStatsHigher(shootPlan, gameContext)
                }

                StatsState.TooHigh -> {
                    this.adjustShootToMakeStatsLower(shootPlan, gameContext)
                }

                else -> {
                    tryToShoot(shootPlan)
                }
            }
        }

        this.shootPlan = null
        return shoot
    }

    /**
     * Re-derives both levels from a new bot level and resets the streak level to its floor of 78.
     */
    private fun setMindHandLevel(botLevel: Int) {
        mindLevel = mindLevelArray[botLevel - 1]
        handLevel = handLevelArray[botLevel - 1]

        betterHandLevel = max(handLevel, 78.0)
    }

    private fun minRectOf(zoneNumber: Int): SizeF {
        return SizeF(7.5F, 7.5F)
    }

    private fun maxRectOf(zoneNumber: Int): SizeF {
        if (zoneNumber % 3 == 0) {
            return SizeF(38F, 38F)
        } else if (zoneNumber % 2 == 0) {
            return SizeF(38F, 38F)
        } else {
            return SizeF(38F, 38F)
        }
    }

    fun randomShootPlan(): Shoot {
        val allSingleNumberList = DartScorePossibility.allSingleNumber
        val zoneNumber = allSingleNumberList.random()
        var multiple = listOf(1, 2, 3).random()

        // 靶心没有三倍区，改为双倍
        if (zoneNumber == 25 && multiple == 3) {
            multiple = 2
        }

        return Shoot(multiple, zoneNumber)
    }

    /**
     * Parses "20" as a single, "MISS" as Shoot(0, 26), and "D-20" or "t-19" (case is ignored) as
     * double or triple; for example "T-19" becomes Shoot(3, 19), and any other text yields
     * Shoot(0, 0).
     */
    fun resultTextToShoot(text: String): Shoot {
        val emptyShoot = Shoot(0, 0)

        val numberResult = text.toIntOrNull()

        // 如果在allSingleNumber内，说明是单倍
        if (DartScorePossibility.allSingleNumber.contains(numberResult)) {
            return Shoot(1, numberResult!!)
        } else if (text.uppercase() == "MISS") {
            return Shoot(0, 26)
        } else {
            val parsedShoot = text.split("-").let { result ->
                if (result.first().uppercase() == "D") {
                    val possibleNumber = result.getOrNull(1)?.toIntOrNull()
                    if (DartScorePossibility.allSingleNumber.contains(possibleNumber)) {
                        Shoot(2, possibleNumber!!)
                    } else {
                        null
                    }
                } else if (result.first().uppercase() == "T") {
                    val possibleNumber = result.getOrNull(1)?.toIntOrNull()
                    if (DartScorePossibility.allSingleNumber.contains(possibleNumber)) {
                        Shoot(3, possibleNumber!!)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }

            return if (parsedShoot == null) {
                emptyShoot
            } else {
                parsedShoot
            }
        }
    }

    fun tryToShoot(
        shootPlan: Shoot,
        specifiedHandLevel: Double? = null,
        handLevelState: HandLevelState = HandLevelState.Normal
    ): Shoot {
        // 计算目标区域的中轴半径
        val zoneRadius: Float
        val zoneRadian: Float

        // Bull targets have no sector, so the radius is the outer-bull middle for a single or 0
        // for a double, and the angle is a random whole degree converted to radians.
        if (shootPlan.zoneNumber != 25) {
            zoneRadius = when (shootPlan.multiple) {
                1 -> { perfectBoard.singleOuterPartMidR }
                2 -> { perfectBoard.doubleMidR }
                else -> { perfectBoard.tripleMidR }
            }

            zoneRadian = perfectBoard.zoneMidRadians[shootPlan.zoneNumber]!!.toFloat()
        } else {
            zoneRadius = if (shootPlan.multiple == 1) {
                perfectBoard.outerBullMidR
            } else {
                // 中间的50环，半径为0
                0F
            }

            zoneRadian = ((0..360).random().toFloat() / 360) * 2 * PI.toFloat()
        }

        val minRect = minRectOf(shootPlan.zoneNumber)
        val maxRect = maxRectOf(shootPlan.zoneNumber)

        // A specified level is used as is and leaves betterHandLevel alone. ContinueBetter raises
        // betterHandLevel by 6 per call, capped at 99. Any other state resets it to at least 78
        // and uses the plain level. With handLevel 52, consecutive streak calls give 84, 90, 96,
        // then 99.
        val handLevel = if (specifiedHandLevel != null) {
            specifiedHandLevel
        } else if (handLevelState == HandLevelState.ContinueBetter) {
            // 如果进阶手感大于99，最后就是99
            betterHandLevel = min(99.0, this.betterHandLevel + 6)
            betterHandLevel
        } else {
            betterHandLevel = max(this.handLevel, 78.0)
            this.handLevel
        }

        val maxWidth = maxRect.width.toDouble()

        val levelScale = handLevel / 100
        // With the 38 and 7.5 rectangles this is 38 - 30.5 * level / 100; level 52 gives 22.14,
        // and the width span below, 38 - 15.86, is the same 22.14.
        val heightScale = maxRect.height.toDouble() - (maxRect.height - minRect.height).toDouble() * levelScale

        val zoneMiddlePoint = ZLPointF.pointOnCircle(
            center = PointF(1F, 1F),
            radius = zoneRadius,
            angle = zoneRadian
        )

        // 调整方向
        val widthDirection = listOf(1F, -1F).random()
        val heightDirection = listOf(1F, -1F).random()

        // 先随机生成一段位移
        // 再叠加之前得到的最小和最大矩形
        val inAreaWidthGap = (maxRect.width - minRect.width).toDouble() * levelScale
        val inAreaHeightGap = heightScale

        // Each axis offset is a whole number from 0 up to the span, times 0.01. Level 52 allows up
        // to 0.22 board units per axis, and level 96 (span 8.72) only up to 0.08.
        val randomWidthGap: Float = (0..(maxWidth - inAreaWidthGap).toInt()).random() * 0.01f
        val randomHeightGap: Float = (0..inAreaHeightGap.toInt()).random() * 0.01f

        // 以矩形中心点，上下左右方向为基准，获得随机落点的坐标
        val actualShootPointX = zoneMiddlePoint.x + widthDirection * randomWidthGap
        val actualShootPointY = zoneMiddlePoint.y + heightDirection * randomHeightGap

        val actualPointLength = ZLPointF.distanceOf2Points(PointF(1F, 1F), PointF(actualShootPointX, actualShootPointY))
        var actualPointRadian = ZLPointF.angleFromPoint(PointF(1F, 1F), PointF(actualShootPointX, actualShootPointY))

        // Moves the landing angle by one full turn when it falls below 0.05π or above 2.05π, so it
        // is compared within that window.
        val minRadian = 0.025f * 2 * PI.toFloat()
        val maxRadian = 1.025f * 2 * PI.toFloat()

        if (actualPointRadian < minRadian) {
            actualPointRadian += 2 * PI.toFloat()
        } else if (actualPointRadian > maxRadian) {
            actualPointRadian -= 2 * PI.toFloat()
        }

        var finalShoot: Shoot
        // 判断落点圆心位置，根据半径确定是单靶还是双靶
        if (actualPointLength <= perfectBoard.innerBullR) {
            finalShoot = Shoot(2, 25)
        } else if (actualPointLength <= perfectBoard.outerBullR) {
            finalShoot = Shoot(1, 25)
        } else if (actualPointLength <= 1F) {
            // 计算落点属于哪个扇区
            var matchedZone = 20

            for (i in 1..20) {
                val range = perfectBoard.zoneRadianDict.getValue(i)

                if (actualPointRadian >= (range.first)) {
                    if (actualPointRadian < (range.second)) {
                        matchedZone = i
                    }
                }
            }

            // Each range pair is read as (outer, inner): the length must be at most first and
            // strictly above second; outside both rings the hit is a single.
            val targetMultiple = if (actualPointLength <= perfectBoard.zone2Range.first && actualPointLength > perfectBoard.zone2Range.second) {
                2
            } else if (actualPointLength <= perfectBoard.zone3Range.first && actualPointLength > perfectBoard.zone3Range.second) {
                3
            } else {
                1
            }

            finalShoot = Shoot(targetMultiple, matchedZone)
        } else {
            finalShoot = Shoot(0, 26)
        }

        // Carries the plan's token through, so the result can be tied back to the turn that
        // produced the plan.
        finalShoot.actualPoint = listOf(actualShootPointX.toDouble(), actualShootPointY.toDouble())
        finalShoot.shootSpeed = GameSettings.botShootSpeed
        finalShoot.token = shootPlan.token

        return finalShoot
    }
}
