/*
 * Sorts GameName values into fixed lists held in a companion object, so other code can check a
 * game's category or features by membership. Several lists are built by joining others, so adding
 * a game to x01Types also adds it to handicapTypes, botTypes, matchTypes, canCheckoutTypes,
 * callerTypes and canInputWholeRoundTypes. Every list is filled once, when the companion object is
 * first accessed, and cannot change afterwards. A game can belong to many lists at once.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

class GameType {
    companion object {
        // game types
        val x01Types: List<GameName> =
            listOf(GameName.Game301, GameName.Game501, GameName.Game701, GameName.GameX01)
        val cricketTypes: List<GameName> = listOf(
            GameName.StandardCricket,
            GameName.NoScoreCricket,
            GameName.Tactic,
            GameName.RandomCricket,
            GameName.CutThroat
        )
        val practiceTypes: List<GameName> = listOf(
            GameName.AroundTheClock,
            GameName.JDC,
            GameName.Checkout41to60,
            GameName.Catch40,
            GameName.NineDartsDoubleOut,
            GameName.Practice99,
            GameName.RoundTheWorld,
            GameName.Bobs27,
            GameName.RandomCheckout,
            GameName.Practice170,
            GameName.CricketCountUp,
            GameName.CountUp
        )
        val partyTypes: List<GameName> = listOf(
            GameName.HammerCricket,
            GameName.HalfIt,
            GameName.Killer,
            GameName.Shanghai,
            GameName.Bermuda,
            GameName.Gotcha
        )


        // sub types
        val onePlayerTypes: List<GameName> = listOf(
            GameName.Checkout41to60,
            GameName.Catch40,
            GameName.NineDartsDoubleOut,
            GameName.Bobs27,
            GameName.RandomCheckout
        )

        /**
         * Takes games from the practice and party lists only, but not all of them: Practice170 and
         * Gotcha are left out.
         */
        val fixedRoundTypes: List<GameName> = listOf(
            GameName.JDC, GameName.CountUp, GameName.CricketCountUp,
            GameName.HammerCricket, GameName.HalfIt, GameName.Killer, GameName.Shanghai,
            GameName.Bermuda, GameName.AroundTheClock, GameName.Checkout41to60, GameName.Catch40,
            GameName.NineDartsDoubleOut, GameName.Practice99, GameName.RoundTheWorld,
            GameName.Bobs27, GameName.RandomCheckout
        )

        /**
         * Built from all four x01 entries plus Practice170 and CountUp, six entries in all.
         */
        val canInputWholeRoundTypes: List<GameName> =
            x01Types + listOf(GameName.Practice170, GameName.CountUp)

        /**
         * Refers to the same list as x01Types rather than a copy, so the two always have the same
         * contents.
         */
        val handicapTypes: List<GameName> = x01Types

        /**
         * Joins the four x01 entries, StandardCricket and Practice170, giving six entries.
         */
        val botTypes: List<GameName> =
            handicapTypes + listOf(GameName.StandardCricket) + listOf(GameName.Practice170)

        val matchTypes: List<GameName> = handicapTypes + listOf(GameName.StandardCricket)

        /**
         * Gotcha is the only party game here, added beside the x01 games and the checkout practice
         * modes.
         */
        val canCheckoutTypes: List<GameName> = handicapTypes + listOf(
            GameName.RandomCheckout, GameName.Checkout41to60, GameName.Catch40,
            GameName.NineDartsDoubleOut, GameName.Practice170, GameName.Gotcha
        )


        // has some features
        val hasChangeableZonesTypes: List<GameName> = listOf(
            GameName.NoScoreCricket,
            GameName.RandomCricket, GameName.CutThroat, GameName.HammerCricket,
            GameName.HalfIt, GameName.Shanghai, GameName.Bermuda,
            GameName.RoundTheWorld, GameName.AroundTheClock,
        )

        val hasSubLegTypes: List<GameName> = listOf(
            GameName.Checkout41to60, GameName.Catch40, GameName.NineDartsDoubleOut
        )

        val hasSectionModeTypes: List<GameName> =
            listOf(GameName.AroundTheClock, GameName.Practice99, GameName.HammerCricket, GameName.Killer)


        // Group types
        val allGames: List<GameName> =
            cricketTypes + practiceTypes + partyTypes + listOf(GameName.GameX01)

        /**
         * Thirteen listed games plus the six party games, nineteen entries in all.
         */
        val bluetoothTypes: List<GameName> =
            listOf(GameName.GameX01, GameName.StandardCricket, GameName.NoScoreCricket, GameName.Tactic,
                GameName.RandomCricket, GameName.CutThroat, GameName.AroundTheClock,
                GameName.JDC, GameName.Practice99, GameName.RoundTheWorld,
                GameName.Practice170, GameName.CricketCountUp, GameName.CountUp) + partyTypes

        /**
         * Every cricket type plus GameX01 and the six party games, twelve entries.
         */
        val onlineTypes: List<GameName> =
            listOf(GameName.GameX01, GameName.StandardCricket, GameName.NoScoreCricket, GameName.Tactic,
                GameName.RandomCricket, GameName.CutThroat) + partyTypes

        /**
         * Four x01 entries, then three cricket, four practice and four party games, fifteen
         * entries in all.
         */
        val callerTypes: List<GameName> =
            handicapTypes + listOf(GameName.StandardCricket, GameName.Tactic, GameName.RandomCricket) +
                    listOf(GameName.JDC, GameName.Bobs27, GameName.Practice170, GameName.CountUp) +
                    listOf(GameName.HalfIt, GameName.Bermuda, GameName.Shanghai, GameName.Gotcha)

        val hasOrderModeTypes: List<GameName> =
            listOf(GameName.NoScoreCricket, GameName.CutThroat, GameName.HammerCricket,
                GameName.HalfIt, GameName.Shanghai, GameName.Bermuda, GameName.AroundTheClock,
                GameName.RoundTheWorld, GameName.Bobs27)

        /**
         * Covers every cricket type plus Killer and Gotcha.
         */
        val noDisplayBoardTypes: List<GameName> = cricketTypes + listOf(GameName.Killer, GameName.Gotcha)

        val hasTargetZoneTypes: List<GameName> =
            listOf(GameName.AroundTheClock, GameName.JDC, GameName.Practice99,
                GameName.RoundTheWorld, GameName.Bobs27, GameName.CricketCountUp,
                GameName.HammerCricket, GameName.HalfIt, GameName.Shanghai, GameName.Bermuda)

    }
}
