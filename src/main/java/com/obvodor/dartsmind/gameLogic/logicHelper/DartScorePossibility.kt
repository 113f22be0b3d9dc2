/*
 * Answers checkout questions per OutMode or InMode. It parses a guide resource and holds fixed
 * score sets for one-dart finishes and unreachable scores. minPossibleCheckoutDarts combines these
 * sets to give the fewest darts needed, or null when the score cannot be finished.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gamePage.CheckoutGuideParser

class DartScorePossibility {
    companion object {
        /**
         * Builds a new CheckoutGuideParser and parses the resource on every call, so repeated
         * calls repeat the parsing.
         */
        fun checkoutGuideDict(outMode: OutMode): Map<Int, String> {
            return when (outMode) {
                OutMode.D -> CheckoutGuideParser().parse(R.raw.checkout_guide_do)
                OutMode.M -> CheckoutGuideParser().parse(R.raw.checkout_guide_mo)
                else -> CheckoutGuideParser().parse(R.raw.checkout_guide_so)
            }
        }

        val checkoutWithOneDart_SO = setOf(
            1, 2, 3, 4, 5, 6, 7, 8, 9,10,
            11,12,13,14,15,16,17,18,19,20,
            21,22,24,25,26,27,28,30,32, 33,
            34,36,38,39,40,42,45,48,50,51,
            54,57,60
        )
        val checkoutWithOneDart_DO = setOf(
            2, 4, 6, 8, 10,
            12,14,16,18,20,
            22,24,26,28,30,
            32,34,36,38,40,
            50
        )
        val checkoutWithOneDart_MO = setOf(
            2,3,4,6, 8, 9,
            10,12,14, 15,16,18,
            20,21,22, 24,26,27,28,
            30,32, 33,
            34,36,38,39,40,42,45,48,50,51,
            54,57,60
        )

        fun checkoutWithOneDartSet(outMode: OutMode) : Set<Int> {
            return when (outMode) {
                OutMode.D -> checkoutWithOneDart_DO
                OutMode.M -> checkoutWithOneDart_MO
                else -> checkoutWithOneDart_SO
            }
        }

        val impossibleScore = setOf(
            163,166,169,172,173,
            175,176,178,179
        )
        val impossibleDoubleInOutScore = setOf(
            1, 159, 162, 163, 165,
            166,168,169,171,172,
            173,174,175,176,177,
            178,179,180
        )
        val impossibleMasterInOutScore = setOf(
            1, 163, 166, 169, 172, 173, 175, 176, 178, 179
        )

        /**
         * Any mode other than D or M falls back to impossibleScore, and the out lookup below uses
         * the same three sets.
         */
        fun impossibleInSet(inMode: InMode) : Set<Int> {
            return when (inMode) {
                InMode.D -> impossibleDoubleInOutScore
                InMode.M -> impossibleMasterInOutScore
                else -> impossibleScore
            }
        }
        fun impossibleOutSet(outMode: OutMode) : Set<Int> {
            return when (outMode) {
                OutMode.D -> impossibleDoubleInOutScore
                OutMode.M -> impossibleMasterInOutScore
                else -> impossibleScore
            }
        }

        /**
         * Checks run in order: range, impossible set, one-dart set, then two- or three-dart rules,
         * and the first match decides.
         */
        fun minPossibleCheckoutDarts(
            score: Int,
            outMode: OutMode
        ): Int? {
            if (score > 180) {
                return null
            }
            if (impossibleOutSet(outMode).contains(score)) {
                return null
            }

            if (checkoutWithOneDartSet(outMode).contains(score)) {
                return 1
            }
            // OutMode.D returns here, so impossibleScoreWithTwoDarts applies only to other modes;
            // for example 100 gives 2, 105 gives 3 from the list and 111 gives 3.
            if (outMode == OutMode.D) {
                return if (score > 110) 3
                else if (listOf(
                        99,102,103,105,106,108,109
                    ).contains(score)
                ) 3
                else 2
            }

            // For other modes, 103 gives 3 through impossibleScoreWithTwoDarts, 100 gives 2 and
            // 121 gives 3.
            if (score > 120) {
                return 3
            }
            else if (impossibleScoreWithTwoDarts.contains(score)) {
                return 3
            }
            return 2
        }

        val impossibleScoreWithTwoDarts = setOf(
            103,106,109,112,113,
            115,116,118,119
        )

        /**
         * Holds 1 through 20 followed by 25, 21 entries in that order.
         */
        val allSingleNumber = (1..20).toList() + listOf(25)
    }
}
