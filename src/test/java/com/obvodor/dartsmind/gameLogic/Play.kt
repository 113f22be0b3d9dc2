package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.startApp
import android.os.Looper
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.idle
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.time.Duration

/** Records what GameLogic tells the game page. */
class PageDelegate : GameLogicDelegate {
    val signals = mutableListOf<LogicSignal>()
    override fun gameProgressCeaseTooLong() {}
    override fun updateGamePage(signal: LogicSignal) { signals.add(signal) }
    override fun gameProgressCeaseLittleLong2() {}
    override fun gameProgressCeaseLittleLong1() {}
    override fun gameLogicOnClear() {}
    override fun shootPlanUpdated(shootPlan: Shoot?) {}
}

/** A game as the game screen starts it: GameLogicFactory with the navigation arguments of a local game. */
class Play(name: GameName, ids: List<String> = listOf("selfGeneralId", "localPlayer_2"), handicaps: List<String>? = null, settings: () -> Unit = {}) {
    val page = PageDelegate()
    val logic: GameLogic

    init {
        startApp()
        settings()
        val names = ids.map { it.removePrefix("localPlayer_") }
        logic = GameLogicFactory(name, ids.toTypedArray(), names.toTypedArray(), (handicaps ?: ids.map { "" }).toTypedArray(), null, VsType.AtLocal, null)
            .create(GameLogic::class.java)
        logic.delegate = WeakReference(page)
        logic.doAfterDelegateControllerLoaded()
        pause()
    }

    /** Lets the logic's delayed steps run (its pauses are at most a few seconds). */
    fun pause(ms: Long = 3000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun dart(multiple: Int, zone: Int) { logic.inputShoot(Shoot(multiple, zone)); pause(50) }
    fun miss() { logic.inputMiss(); pause(50) }
    /** Throws the darts given as "T20", "D16", "S5", "25", "DB" or "-" (in the sub-leg games a bust or a third dart moves on to the next round), then ends the turn. */
    fun round(vararg darts: String) {
        for (d in darts) when {
            d == "-" -> miss()
            d == "DB" -> dart(2, 25)
            d == "DDD" -> { logic.numberZoneTapped(2, 20, 222); pause(50) }   // the D-20 tile of the Tactic board
            d == "TTT" -> { logic.numberZoneTapped(3, 20, 333); pause(50) }
            d[0] == 'T' -> dart(3, d.drop(1).toInt())
            d[0] == 'D' -> dart(2, d.drop(1).toInt())
            d[0] == 'S' -> dart(1, d.drop(1).toInt())
            else -> dart(1, d.toInt())
        }
        next()
    }
    /** Throws a dart written as the checkout guide and the board write it: "T-20", "D-16", "25", "D-25". */
    fun dart(text: String) = when {
        text.startsWith("T-") -> dart(3, text.drop(2).toInt())
        text.startsWith("D-") -> dart(2, text.drop(2).toInt())
        else -> dart(1, text.toInt())
    }
    /** The current player follows the checkout guide the page shows (treble 20 while none is shown) until the leg or sub-leg is won; the others miss. */
    fun checkoutByGuide() {
        var darts = 0
        val player = logic.playerFlag
        while (UIFlag.LegWillComplete !in flags && UIFlag.SubLegWillComplete !in flags) {
            check(darts++ < 30) { "no checkout: ${state()}" }
            val route = logic.uiFlagInfoSet.firstOrNull { it.flag == UIFlag.CheckoutGuide }?.info
            if (route != null) dart(route.split(",")[0]) else dart(3, 20)
            if (!logic.dart.canShoot && UIFlag.LegWillComplete !in flags && UIFlag.SubLegWillComplete !in flags) {
                next()
                while (logic.playerFlag != player) round("-", "-", "-")
            }
        }
    }
    /** One dart at a target code of the target-zone games: 222 any double, 333 any treble, 2501/2502 outer/inner bull. */
    fun targetDart(t: Int, multiple: Int = 3) = when (t) {
        25, 2502 -> dart(2, 25)
        2501 -> dart(1, 25)
        222 -> dart(2, 20)
        333 -> dart(3, 20)
        else -> dart(multiple, t)
    }
    /** The current player throws each dart of the turn at the target the book names, then ends the turn. */
    fun hitTargets(multiple: Int = 3) {
        val book = logic.currentPlayer as HasTargetZoneInterface
        repeat(3) {
            if (logic.dart.canShoot && UIFlag.LegWillComplete !in flags) targetDart(book.getTargetZone(logic.roundFlag, logic.dart.shootAmount), multiple)
        }
        next()
    }
    /** Plays to the end of the leg: the first player's turns by [first], every other player misses. */
    fun playToEnd(limit: Int = 250, first: () -> Unit) {
        var n = 0
        while (!done) {
            check(n++ < limit) { state() }
            if (logic.playerFlag == 1) first() else round("-", "-", "-")
        }
    }
    fun next() { logic.toNextPlayer(); pause() }

    val flags get() = logic.uiFlagInfoSet.map { it.flag }
    val done get() = logic.judgeBook.isLegComplete
    val winner get() = logic.judgeBook.legWinnerId
    fun score(i: Int) = logic.playerBooks[i].score
    fun book(i: Int) = logic.playerBooks[i]

    fun state() = "round ${logic.roundFlag} player ${logic.playerFlag} done $done winner $winner scores ${logic.playerBooks.map { it.score }} flags $flags"
}
