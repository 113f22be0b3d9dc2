/*
 * Holds, for each of three game families, a fixed table of the average statistic a bot shows at
 * each level, and picks the table by game name. Each table has 25 ascending values, one per level:
 * PPD for x01 and Practice170, MPR for StandardCricket.
 */
package com.obvodor.dartsmind.botAI

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType

class DisplayedBotStats
{
    companion object
    {
        // Entry i belongs to bot level i + 1, so level 1 reads 8.152963 and level 25 reads
        // 31.299419.
        private val x01PPDArray = listOf(8.152963, 8.711934, 9.352945, 10.257789, 11.102070, 11.986519, 12.891761,
            13.814013, 14.766488, 15.771861, 16.759646, 17.748256, 19.089111, 20.104729, 21.349150,
            22.137854, 23.135997, 24.154253, 25.154376, 25.984499, 26.833462, 28.018389, 29.035513,
            29.851774, 31.299419)

        private val practice170PPDArray = listOf(6.917052, 7.464274, 8.147522, 9.030859, 9.855016, 10.667295, 11.661250,
            12.407061, 13.508378, 14.292002, 15.041632, 16.111044, 17.243040, 18.265746, 19.317923,
            20.118478, 21.068946, 22.185849, 23.013043, 24.166432, 25.519900, 26.658847, 27.411249,
            28.227895, 29.021646)

        private val cricketMPRArray = listOf(1.058105, 1.161130, 1.240121, 1.390320, 1.513102, 1.622490, 1.743082,
            1.888947, 2.019903, 2.141413, 2.294713, 2.461327, 2.609591, 2.778781, 2.955434, 3.045393,
            3.248811, 3.444458, 3.544206, 3.777665, 3.860852, 4.096744, 4.327402, 4.452780, 4.652609)

        // x01Types is checked first, then the two single games. Any other game gets an empty list,
        // so indexing its result would throw.
        fun getMainStats(gameName: GameName): List<Double> {
            return when {
                GameType.x01Types.contains(gameName) -> x01PPDArray
                gameName === GameName.Practice170 -> practice170PPDArray
                gameName === GameName.StandardCricket -> cricketMPRArray
                else -> emptyList()
            }
        }
    }
}
