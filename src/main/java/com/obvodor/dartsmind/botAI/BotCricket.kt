/*
 * Chooses where a cricket bot aims each dart and nudges the result toward a target marks-per-round
 * figure. generateShootPlan reads every player's mark counts and scores from the GameContext and
 * sorts the position into a branch. It then asks one or more private pickers for a Shoot and
 * stores a uniformly random pick from the collected candidates in the inherited shootPlan. Each
 * picker builds a weighted list of zone numbers by repeating a zone once per unit of weight, so a
 * random draw favours heavier zones. checkStatsState compares the leg's MPR with a per-level
 * baseline, and the two adjust methods re-roll tryToShoot to push the outcome down or up; each
 * override returns early or falls back to tryToShoot when the game is not StandardCricket.
 */
package com.obvodor.dartsmind.botAI

import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

/**
 * Inherits botLevel, shootPlan and tryToShoot from BotAI and supplies the cricket-specific
 * decisions on top of them.
 */
class BotCricket(gameName: GameName) : BotAI(gameName) {

    /**
     * Baseline MPR per bot level, indexed by botLevel-1, so levels must run 1 to 25. Level 1 gives
     * 1.06 + 0.145 = 1.205, level 10 gives 2.51 and level 25 gives 4.685.
     */
    private val baseMPRArray = (1..25).map { 1.06 + it * 0.145 }

    /**
     * Leaves shootPlan untouched for other games. Calling a picker several times adds several
     * independent random candidates to bestShootPlanArray, which raises that strategy's share of
     * the final uniform pick.
     */
    override fun generateShootPlan(gameContext: GameContext) {
        if (gameContext.gameName != GameName.StandardCricket) return

        // The mark map list is indexed by playerFlag-1, so playerFlag is 1-based; the !! throws if
        // the list is null.
        val allCricketDictArray = gameContext.cricketMarkDictArray!!
        val currentCricketDictArray = allCricketDictArray[gameContext.playerFlag-1]
        val playersAmount = gameContext.playerAmount

        // Both flags start true and are cleared by the scan below: the first stays true only when
        // every zone has 3 or more marks, the second only when no zone has reached 3.
        var isCurrentPlayerAllClosed = true
        var isCurrentPlayerAllOpen = true

        for ((_, value) in currentCricketDictArray) {
            if (value < 3) {
                isCurrentPlayerAllClosed = false
            } else if (value >= 3) {
                isCurrentPlayerAllOpen = false
            }
        }

        val bestShootPlanArray = mutableListOf<Shoot>()

        // No zone has reached 3 marks yet, so only the two pickers that target zones under 3 marks
        // contribute.
        if (isCurrentPlayerAllOpen) {

            val tryToOpenAnyNumber = tryToOpenAnyNumber(gameContext)
            if (tryToOpenAnyNumber != null) {
                bestShootPlanArray.add(tryToOpenAnyNumber)
            }

            val tryToOpenTheNumberWhichIsAboutToBeClosedByMe = tryToOpenTheNumberWhichIsAboutToBeClosedByMe(gameContext)
            if (tryToOpenTheNumberWhichIsAboutToBeClosedByMe != null) {
                bestShootPlanArray.add(tryToOpenTheNumberWhichIsAboutToBeClosedByMe)
            }

        }else if (isCurrentPlayerAllClosed) {
            // Every zone has at least 3 marks, so the only candidate comes from zones at exactly
            // 3; if every zone is above 3 this picker returns null and the plan ends up null.
            val tryToHitTheNumberWhichCanGetScore = tryToHitTheNumberWhichCanGetScore(gameContext)
            if (tryToHitTheNumberWhichCanGetScore != null) {
                bestShootPlanArray.add(tryToHitTheNumberWhichCanGetScore)
            }

        }else run {

            //check if I am leading
            val scoreArray = gameContext.scores
            // Leading means no score is strictly greater than this player's, so a tie for first
            // still counts as leading.
            var isCurrentPlayerLeading = true
            for (i in 0 until playersAmount) {
                if (scoreArray[i] > gameContext.scores[gameContext.playerFlag-1]) {
                    isCurrentPlayerLeading = false
                    break
                }
            }

            // Zone keys are read from player 0's map and must be present in every player's map,
            // since getValue throws on a missing key.
            val allZoneNumberArray = allCricketDictArray[0].keys.toList()

            //check if about to win
            if (isCurrentPlayerLeading) {
                val zoneNumberArrayThatNeedToOpen = mutableListOf<Int>()
                for (zoneNum in allZoneNumberArray) {
                    if (allCricketDictArray[gameContext.playerFlag-1].getValue(zoneNum) < 3) {
                        zoneNumberArrayThatNeedToOpen.add(zoneNum)
                    }
                }
                // Switches to the finishing picker when the zones still under 3 marks number no
                // more than 3 minus shootAmount; with shootAmount 1, for example, at most two such
                // zones. return@run skips every later check in this branch.
                if (zoneNumberArrayThatNeedToOpen.isNotEmpty() && zoneNumberArrayThatNeedToOpen.size <= (3-gameContext.shootAmount)) {

                    val tryToOpenTheNumberWhichWillMakeMeWin = tryToOpenTheNumberWhichWillMakeMeWin(gameContext)
                    if (tryToOpenTheNumberWhichWillMakeMeWin != null) {
                        bestShootPlanArray.add(tryToOpenTheNumberWhichWillMakeMeWin)
                    }

                    return@run
                }
            }

            //check if need to open any number
            var needToOpenAnyNumber = true
            // Stays true only when each zone is either under 3 marks or at exactly 4; one zone at
            // 3, or at 5 or more, clears it.
            for (i in allZoneNumberArray.indices) {
                val value = allCricketDictArray[gameContext.playerFlag-1].getValue(allZoneNumberArray[i])
                if ((value >= 3) && (value != 4)) {
                    needToOpenAnyNumber = false
                    break
                }
            }

            // In that case only the two under-3 pickers supply candidates, as in the branch where
            // nothing has reached 3.
            if (needToOpenAnyNumber) {

                val tryToOpenAnyNumber = tryToOpenAnyNumber(gameContext)
                if (tryToOpenAnyNumber != null) {
                    bestShootPlanArray.add(tryToOpenAnyNumber)
                }

                val tryToOpenTheNumberWhichIsAboutToBeClosedByMe = tryToOpenTheNumberWhichIsAboutToBeClosedByMe(gameContext)
                if (tryToOpenTheNumberWhichIsAboutToBeClosedByMe != null) {
                    bestShootPlanArray.add(tryToOpenTheNumberWhichIsAboutToBeClosedByMe)
                }

                return@run
            }

            //overkill mode: at least 200 ahead of any player
            if (gameContext.isOverkillModeOn == true) {
                // Compares against each player including this one (gap 0), so it triggers as soon
                // as any opponent trails by 200 or more; isOverkillModeOn is compared with true,
                // so null counts as off.
                for (i in 0 until gameContext.playerAmount) {
                    if (gameContext.scores[gameContext.playerFlag-1] - gameContext.scores[i] >= 200) {

                        val tryToOpenAnyNumber = tryToOpenAnyNumber(gameContext)
                        if (tryToOpenAnyNumber != null) {
                            bestShootPlanArray.add(tryToOpenAnyNumber)
                        }

                        val tryToOpenTheNumberWhichIsAboutToBeClosedByMe = tryToOpenTheNumberWhichIsAboutToBeClosedByMe(gameContext)
                        if (tryToOpenTheNumberWhichIsAboutToBeClosedByMe != null) {
                            bestShootPlanArray.add(tryToOpenTheNumberWhichIsAboutToBeClosedByMe)
                        }

                        return@run
                    }
                }
            }

            // Only a leader gets a gap: the top score minus the second after a descending sort,
            // which is this player's lead. Scores 420, 250, 180 give 170; a tie for first gives 0,
            // and a non-leader gets 0. Indexing [1] needs at least two scores.
            val scoreGap = if (isCurrentPlayerLeading) {
                val sortedScoresArray = scoreArray.toMutableList()
                sortedScoresArray.sortDescending()
                val currentLeadingScoreGap = sortedScoresArray[0]-sortedScoresArray[1]
                currentLeadingScoreGap
            }else {
                0
            }

            //check if about to lose
            if (scoreGap >= 200) {

                // A lead of 200 or more uses the two under-3 pickers only.
                val tryToOpenAnyNumber = tryToOpenAnyNumber(gameContext)
                if (tryToOpenAnyNumber != null) {
                    bestShootPlanArray.add(tryToOpenAnyNumber)
                }

                val tryToOpenTheNumberWhichIsAboutToBeClosedByMe = tryToOpenTheNumberWhichIsAboutToBeClosedByMe(gameContext)
                if (tryToOpenTheNumberWhichIsAboutToBeClosedByMe != null) {
                    bestShootPlanArray.add(tryToOpenTheNumberWhichIsAboutToBeClosedByMe)
                }

            }else if ((scoreGap < 200) && (scoreGap >= 100)) {

                // A lead of 100 to 199 mixes all four strategies. If every picker returns a Shoot,
                // the list holds 1 + 1 + 3 + 3 = 8 entries, so a pick aimed at zones under 3 marks
                // comes out 6 times in 8.
                val tryToHitTheNumberWhichCanGetScore = tryToHitTheNumberWhichCanGetScore(gameContext)
                if (tryToHitTheNumberWhichCanGetScore != null) {
                    bestShootPlanArray.add(tryToHitTheNumberWhichCanGetScore)
                }

                val tryToOpenTheNumberWhichIsAboutToBeClosedByOthers = tryToOpenTheNumberWhichIsAboutToBeClosedByOthers(gameContext)
                if (tryToOpenTheNumberWhichIsAboutToBeClosedByOthers != null) {
                    bestShootPlanArray.add(tryToOpenTheNumberWhichIsAboutToBeClosedByOthers)
                }

                // Each repeated call is a fresh random draw, so the three entries can name
                // different zones.
                repeat(3) {

                    val tryToOpenAnyNumber = tryToOpenAnyNumber(gameContext)
                    if (tryToOpenAnyNumber != null) {
                        bestShootPlanArray.add(tryToOpenAnyNumber)
                    }

                }

                repeat(3) {
                    val tryToOpenTheNumberWhichIsAboutToBeClosedByMe = tryToOpenTheNumberWhichIsAboutToBeClosedByMe(gameContext)
                    if (tryToOpenTheNumberWhichIsAboutToBeClosedByMe != null) {
                        bestShootPlanArray.add(tryToOpenTheNumberWhichIsAboutToBeClosedByMe)
                    }
                }

            }else {

                //normal strength
                val tryToHitTheNumberWhichCanGetScore = tryToHitTheNumberWhichCanGetScore(gameContext)
                // Below a 100 lead, or when not leading, each of the four pickers adds at most one
                // candidate, giving each an equal chance when all of them return a Shoot.
                if (tryToHitTheNumberWhichCanGetScore != null) {
                    bestShootPlanArray.add(tryToHitTheNumberWhichCanGetScore)
                }

                val tryToOpenTheNumberWhichIsAboutToBeClosedByOthers = tryToOpenTheNumberWhichIsAboutToBeClosedByOthers(gameContext)
                if (tryToOpenTheNumberWhichIsAboutToBeClosedByOthers != null) {
                    bestShootPlanArray.add(tryToOpenTheNumberWhichIsAboutToBeClosedByOthers)
                }

                val tryToOpenAnyNumber = tryToOpenAnyNumber(gameContext)
                if (tryToOpenAnyNumber != null) {
                    bestShootPlanArray.add(tryToOpenAnyNumber)
                }

                val tryToOpenTheNumberWhichIsAboutToBeClosedByMe = tryToOpenTheNumberWhichIsAboutToBeClosedByMe(gameContext)
                if (tryToOpenTheNumberWhichIsAboutToBeClosedByMe != null) {
                    bestShootPlanArray.add(tryToOpenTheNumberWhichIsAboutToBeClosedByMe)
                }

            }

        }

        // randomOrNull returns null on an empty list; the token assignment is then skipped and
        // shootPlan is set to null.
        val betShootPlan = bestShootPlanArray.randomOrNull()

        betShootPlan?.token = gameContext.token
        shootPlan = betShootPlan

    }


    /**
     * Logic for selecting shots to open any number
     */
    private fun tryToOpenAnyNumber(gameContext: GameContext): Shoot? {
        // Candidates are this player's zones under 3 marks; the method returns null when there are
        // none.
        val allCricketDictArray = gameContext.cricketMarkDictArray!!
        val currentCricketDictArray = allCricketDictArray[gameContext.playerFlag-1]

        val TheNumberWhichCanBeOpenedDict = mutableMapOf<Int, Int>()
        for ((key, value) in currentCricketDictArray) {
            if (value < 3) {
                TheNumberWhichCanBeOpenedDict[key] = value
            }
        }


        // Weights by existing marks: 0 marks adds the zone once, 1 mark adds it 8 times (2 for
        // 25), 2 marks 20 times (3 for 25). For 20 at 2 marks, 19 at 0 and 25 at 1, the list has
        // 20 + 1 + 2 = 23 entries and 20 is drawn with chance 20/23.
        val canHitNumberArray = mutableListOf<Int>()
        for ((key, value) in TheNumberWhichCanBeOpenedDict) {
            if (value == 0) {
                canHitNumberArray.add(key)

            }else if (value == 1) {
                val addAmount = if (key == 25) 2 else 8
                val addNumberArray = mutableListOf<Int>()
                repeat(addAmount) {
                    addNumberArray.add(key)
                }
                canHitNumberArray.addAll(addNumberArray)

            }else if (value == 2) {
                val addAmount = if (key == 25) 3 else 20
                val addNumberArray = mutableListOf<Int>()
                repeat(addAmount) {
                    addNumberArray.add(key)
                }
                canHitNumberArray.addAll(addNumberArray)

            }
        }

        if (canHitNumberArray.isEmpty()) return null

        // When all candidate zones share one mark count the weighting cannot separate them, so
        // zone number decides: the largest key, or, when 25 is among two or more candidates, 25
        // with chance 1 in 18 and otherwise the second largest key, which is the highest non-25
        // zone whenever 25 is the largest key.
        if (TheNumberWhichCanBeOpenedDict.values.toSet().size == 1) {
            val uniSet = canHitNumberArray.toSet()
            val uniList = uniSet.toList()
            val sortedNumber = uniList.sortedDescending()

            if ((sortedNumber.size >= 2) && (sortedNumber.contains(25))) {
                val shouldBull = (1..18).random() == 1

                return if (shouldBull) {
                    Shoot(2, 25)
                }else {
                    Shoot(3, sortedNumber[1])
                }

            }else {
                // A single candidate, or no 25 among them: aims at the largest key, with first
                // argument 2 for 25 and 3 for any other zone.
                val isBull = (sortedNumber[0] == 25)
                return Shoot(if (isBull) 2 else 3, sortedNumber[0])
            }
        }

        //!= 1
        val randomNumber = canHitNumberArray.random()
        // Mixed mark counts: the weighted draw from canHitNumberArray decides, so zones with more
        // marks are favoured.
        val isBull = (randomNumber == 25)

        return Shoot(if (isBull) 2 else 3, randomNumber)
    }

    /**
     * Logic for selecting shots to hit scoring numbers
     */
    private fun tryToHitTheNumberWhichCanGetScore(gameContext: GameContext): Shoot? {
        // Candidates are zones where this player has exactly 3 marks; a zone at 4 or more is not
        // considered.
        val allCricketDictArray = gameContext.cricketMarkDictArray!!
        val allZoneNumberArray = allCricketDictArray[0].keys.toList()

        val myShootableZone = mutableListOf<Int>()
        for (zoneNum in allZoneNumberArray) {
            if (allCricketDictArray[gameContext.playerFlag-1].getValue(zoneNum) == 3) {
                // Non-bull zones get weight 5 and 25 gets weight 1.
                val retryTime = if (zoneNum == 25) 1 else 5
                val myShootableNumberArray = mutableListOf<Int>()
                repeat(retryTime) {
                    myShootableNumberArray.add(zoneNum)
                }
                myShootableZone.addAll(myShootableNumberArray)
            }
        }
        if (myShootableZone.isNotEmpty()) {

            // Taking the max of four draws leans toward the highest zone number. With 20 and 25 as
            // the only candidates the list is five 20s and one 25, so 25 is chosen with chance 1 -
            // (5/6)^4, about 0.52, against 1/6 for a single draw.
            val finalShootableNumber = listOf(myShootableZone.random(), myShootableZone.random(), myShootableZone.random(), myShootableZone.random()).max()

            val isBull = (finalShootableNumber == 25)

            return Shoot(if (isBull) 2 else 3, finalShootableNumber)

        }else {
            return null
        }

    }

    /**
     * Logic for selecting shots to open the number I can hit and open
     */
    private fun tryToOpenTheNumberWhichIsAboutToBeClosedByMe(gameContext: GameContext): Shoot? {
        // Returns null when no zone qualifies.
        val allCricketDictArray = gameContext.cricketMarkDictArray!!
        val allZoneNumberArray = allCricketDictArray[0].keys.toList()

        val myShootableZone = mutableListOf<Int>()
        for (zoneNum in allZoneNumberArray) {
            val currentPlayerShootingNum = allCricketDictArray[gameContext.playerFlag-1].getValue(zoneNum)
            if (currentPlayerShootingNum < 3) {
                // A zone under 3 marks for this player qualifies when every other player has 3 or
                // more marks on it; the own index is skipped, so with one player each zone under 3
                // passes.
                val isAboutToBeClosed = (gameContext.playerAmount == 1) || (0 ..< gameContext.playerAmount).all { otherPlayerFlag ->
                    (otherPlayerFlag == (gameContext.playerFlag-1)) || (otherPlayerFlag != (gameContext.playerFlag-1) && allCricketDictArray[otherPlayerFlag].getValue(zoneNum) >= 3)
                }

                if (isAboutToBeClosed) {
                    // Same weighting as tryToOpenAnyNumber: 1, 8 or 20 copies for 0, 1 or 2 marks,
                    // with 2 and 3 copies for 25.
                    if (currentPlayerShootingNum == 0) {
                        myShootableZone.add(zoneNum)

                    }else if (currentPlayerShootingNum == 1) {
                        val retryTime = if (zoneNum == 25) 2 else 8
                        val myShootableNumberArray = mutableListOf<Int>()
                        repeat(retryTime) {
                            myShootableNumberArray.add(zoneNum)
                        }
                        myShootableZone.addAll(myShootableNumberArray)

                    }else if (currentPlayerShootingNum == 2) {
                        val retryTime = if (zoneNum == 25) 3 else 20
                        val myShootableNumberArray = mutableListOf<Int>()
                        repeat(retryTime) {
                            myShootableNumberArray.add(zoneNum)
                        }
                        myShootableZone.addAll(myShootableNumberArray)
                    }
                }
            }
        }

        if (myShootableZone.isNotEmpty()) {
            // Collects this player's mark counts for the chosen zones only, to test whether they
            // all share one count.
            val currentPlayerCurrentShootingAllNumberDict = allCricketDictArray[gameContext.playerFlag-1]
            val targetZoneCurrentShootingDict = mutableMapOf<Int, Int>()
            for ((key, value) in currentPlayerCurrentShootingAllNumberDict) {
                if (myShootableZone.contains(key)) {
                    targetZoneCurrentShootingDict[key] = value
                }
            }

            // Tie-breaking matches tryToOpenAnyNumber, including the 1 in 18 chance for 25.
            if (targetZoneCurrentShootingDict.values.toSet().size == 1) {
                val uniSet = myShootableZone.toSet()
                val uniList = uniSet.toList()
                val sortedNumber = uniList.sortedDescending()

                if ((sortedNumber.size >= 2) && (sortedNumber.contains(25))) {
                    val shouldBull = (1..18).random() == 1

                    return if (shouldBull) {
                        Shoot(2, 25)
                    }else {
                        Shoot(3, sortedNumber[1])
                    }

                }else {
                    val isBull = (sortedNumber[0] == 25)
                    return Shoot(if (isBull) 2 else 3, sortedNumber[0])
                }
            }

            // Otherwise a weighted draw from myShootableZone decides.
            val randomNumber = myShootableZone.random()
            val isBull = (randomNumber == 25)

            return Shoot(if (isBull) 2 else 3, randomNumber)

        }else {
            return null
        }
    }

    /**
     * Logic for selecting shots to open the number I can hit and others can open
     */
    private fun tryToOpenTheNumberWhichIsAboutToBeClosedByOthers(gameContext: GameContext): Shoot? {
        // Returns null when no zone qualifies.
        val allCricketDictArray = gameContext.cricketMarkDictArray!!
        val allZoneNumberArray = allCricketDictArray[0].keys.toList()

        val myShootableZone = mutableListOf<Int>()
        for (zoneNum in allZoneNumberArray) {
            // Only zones where this player holds exactly 3 marks are examined.
            if (allCricketDictArray[gameContext.playerFlag-1].getValue(zoneNum) == 3) {
                var notOpen = 0
                var retryHaveNotOpenValue = 0
                // Counts the other players under 3 marks on this zone and remembers the last such
                // count; when exactly one is found, that count is the single remaining player's
                // marks.
                for (otherPlayerFlag in 0 ..< gameContext.playerAmount) {
                    if (otherPlayerFlag != (gameContext.playerFlag-1)) {
                        val value = allCricketDictArray[otherPlayerFlag].getValue(zoneNum)
                        if (value < 3) {
                            notOpen += 1
                            retryHaveNotOpenValue = value
                        }
                    }
                }

                // Zones with zero, or two or more, players below 3 are dropped. Weights follow the
                // remaining player's marks: 1 copy for 0, 8 for 1 (2 for 25), 20 for 2, with 25
                // also getting 2 copies in this case.
                if (notOpen == 1) {

                    if (retryHaveNotOpenValue == 0) {
                        myShootableZone.add(zoneNum)

                    }else if (retryHaveNotOpenValue == 1) {
                        val retryTime = if (zoneNum == 25) 2 else 8
                        val myShootableNumberArray = mutableListOf<Int>()
                        repeat(retryTime) {
                            myShootableNumberArray.add(zoneNum)
                        }
                        myShootableZone.addAll(myShootableNumberArray)

                    }else if (retryHaveNotOpenValue == 2) {
                        val retryTime = if (zoneNum == 25) 2 else 20
                        val myShootableNumberArray = mutableListOf<Int>()
                        repeat(retryTime) {
                            myShootableNumberArray.add(zoneNum)
                        }
                        myShootableZone.addAll(myShootableNumberArray)
                    }


                }
            }
        }

        if (myShootableZone.isNotEmpty()) {

            val currentPlayerCurrentShootingAllNumberDict = allCricketDictArray[gameContext.playerFlag-1]
            val targetZoneCurrentShootingDict = mutableMapOf<Int, Int>()
            for ((key, value) in currentPlayerCurrentShootingAllNumberDict) {
                if (myShootableZone.contains(key)) {
                    // Stores the other player's mark count rather than this player's; first { it <
                    // 3 } finds a value because every key in myShootableZone passed the notOpen ==
                    // 1 test.
                    targetZoneCurrentShootingDict[key] = (0 ..< gameContext.playerAmount).filter { it != (gameContext.playerFlag-1) }.map { allCricketDictArray[it].getValue(key) }.first { it < 3 }
                }
            }

            // Same tie-break as the other pickers, except that 25 is chosen with chance 1 in 20.
            if (targetZoneCurrentShootingDict.values.toSet().size == 1) {
                val uniSet = myShootableZone.toSet()
                val uniList = uniSet.toList()
                val sortedNumber = uniList.sortedDescending()

                if ((sortedNumber.size >= 2) && (sortedNumber.contains(25))) {
                    val shouldBull = (1..20).random() == 1

                    return if (shouldBull) {
                        Shoot(2, 25)
                    }else {
                        Shoot(3, sortedNumber[1])
                    }

                }else {
                    val sortedMax = sortedNumber.first()
                    val isBull = (sortedMax == 25)
                    return Shoot(if (isBull) 2 else 3, sortedMax)
                }
            }

            val randomNumber = myShootableZone.random()
            val isBull = (randomNumber == 25)

            return Shoot(if (isBull) 2 else 3, randomNumber)
        }else {
            return null
        }

    }

    /**
     * Logic for selecting shots to open the number I can hit and win directly
     */
    private fun tryToOpenTheNumberWhichWillMakeMeWin(gameContext: GameContext): Shoot? {
        // Candidates are this player's zones still under 3 marks, however many marks each has;
        // weight 5 per zone and 1 for 25.
        val allCricketDictArray = gameContext.cricketMarkDictArray!!
        val allZoneNumberArray = allCricketDictArray[0].keys.toList()

        val myShootableZone = mutableListOf<Int>()
        for (zoneNum in allZoneNumberArray) {
            if (allCricketDictArray[gameContext.playerFlag-1].getValue(zoneNum) < 3) {
                val retryTime = if (zoneNum == 25) 1 else 5
                val myShootableNumberArray = mutableListOf<Int>()
                repeat(retryTime) {
                    myShootableNumberArray.add(zoneNum)
                }
                myShootableZone.addAll(myShootableNumberArray)
            }
        }
        if (myShootableZone.isNotEmpty()) {

            // Max of four draws, as in tryToHitTheNumberWhichCanGetScore, favours the highest zone
            // number still under 3.
            val finalShootableNumber = listOf(myShootableZone.random(), myShootableZone.random(), myShootableZone.random(), myShootableZone.random()).max()

            val isBull = (finalShootableNumber == 25)

            return Shoot(if (isBull) 2 else 3, finalShootableNumber)

        }else {
            return null
        }
    }

    /**
     * Judges the current leg's MPR against the level baseline once at least 3 darts are thrown;
     * both stats entries are read with !! and must be present.
     */
    override fun checkStatsState(gameContext: GameContext): StatsState {
        if (gameContext.gameName != GameName.StandardCricket) return StatsState.Normal

        val currentPlayerLegStats = gameContext.legStatsArray[gameContext.playerFlag-1]

        val dartsThrownAmount = currentPlayerLegStats[StatsKey.DartsThrown]!!.toInt()
        if (dartsThrownAmount < 3) return StatsState.Normal

        // botLevel outside 1..25 throws here.
        val baseMPR = baseMPRArray[botLevel-1]
        val realMPR = currentPlayerLegStats[StatsKey.MPR]!!
        val gap = realMPR-baseMPR

        // The band is lopsided: TooHigh at 0.24 above baseline, TooLow at 0.14 below. At level 10
        // (baseline 2.51), MPR 2.80 gives gap 0.29 and TooHigh, 2.40 gives -0.11 and Normal, 2.30
        // gives -0.21 and TooLow.
        return if (gap >= 0.24) {
            StatsState.TooHigh
        }else if (gap <= -0.14) {
            StatsState.TooLow
        }else {
            StatsState.Normal
        }
    }

    /**
     * Rolls tryToShoot up to three times and keeps the first result that lands either on a number
     * outside the cricket keys or on a zone where this player already has exactly 4 marks.
     */
    override fun adjustShootToMakeStatsLower(shootPlan: Shoot, gameContext: GameContext): Shoot {
        if (gameContext.gameName != GameName.StandardCricket) return tryToShoot(shootPlan)

        val allCricketDictArray = gameContext.cricketMarkDictArray!!
        val allZoneNumberArray = allCricketDictArray[0].keys
        val currentPlayerShootingNumDict = allCricketDictArray[gameContext.playerFlag-1]
        val closeToOpenZone = mutableListOf<Int>()
        for ((key, value) in currentPlayerShootingNumDict) {
            // Only zones at exactly 4 marks are collected; a zone at 5 or more is not.
            if (value == 4) {
                closeToOpenZone.add(key)
            }
        }

        var newShoot: Shoot? = null
        val allNewShoots = mutableListOf<Shoot>()

        for (time in 1 ..< 4) {
            val shoot = tryToShoot(shootPlan)
            allNewShoots.add(shoot)
            if ((shoot.zoneNumber !in allZoneNumberArray) || (shoot.zoneNumber in closeToOpenZone)) {
                newShoot = shoot
                break
            }
        }

        // If all three rolls hit other zones, returns the roll with the smallest multiple;
        // sortedBy is stable, so the earliest roll wins a tie.
        if (newShoot == null) {
            return allNewShoots.sortedBy { it.multiple }.first()
        }

        return newShoot!!
    }

    /**
     * Rolls tryToShoot several times and prefers a roll on the planned zone with the highest
     * multiple.
     */
    override fun adjustShootToMakeStatsHigher(shootPlan: Shoot, gameContext: GameContext): Shoot {
        if (gameContext.gameName != GameName.StandardCricket) return tryToShoot(shootPlan)

        // For 25 the roll count is 1 with chance 2/3 and 2 with chance 1/3; other zones get 3
        // rolls.
        val retryTime = if (shootPlan.zoneNumber == 25) listOf(1, 1, 2).random() else 3

        val allNewShoots = mutableListOf<Shoot>()
        for (i in 0 ..< retryTime) {
            val shoot = tryToShoot(shootPlan)
            allNewShoots.add(shoot)
        }

        val sameZoneNewShoots = mutableListOf<Shoot>()
        for(newShoot in allNewShoots) {
            if (newShoot.zoneNumber == shootPlan.zoneNumber) {
                sameZoneNewShoots.add(newShoot)
            }
        }

        // When no roll reached the planned zone, any roll is returned at random rather than the
        // best one.
        if (sameZoneNewShoots.isEmpty()) {
            return allNewShoots.random()
        }else {
            // sortedByDescending is stable, so among equal multiples the earliest roll is
            // returned.
            return sameZoneNewShoots.sortedByDescending { it.multiple }.first()
        }
    }
}
