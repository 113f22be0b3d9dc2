package com.obvodor.dartsmind.gameLogic

/**
 * Holds extra information for games that have a special win condition.
 * */
interface HasSpecialWinConditionInterface{
    /**
     * This is untyped and nullable, so readers must cast it and handle null.
     */
    var specialWinInfo:Any?
}
