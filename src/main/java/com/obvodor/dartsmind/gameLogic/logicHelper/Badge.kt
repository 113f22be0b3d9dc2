/*
 * Lists badges, and each one carries only the display text it shows. The enum contains no scoring
 * or threshold logic, so deciding when a badge is earned happens elsewhere.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

enum class Badge(val text: String) {
    Over40("40+"),
    Over60("60+"),
    Over100("100+"),
    Over140("140+"),
    Ton80("180"),
    HatTrick("HAT TRICK"),
    ThreeInTheBlack("3 IN THE BLACK"),
    ThreeInABed("3 IN A BED"),
    WhiteHorse("WHITE HORSE"),
    FiveMarks("5 MARKS"),
    SixMarks("6 MARKS"),
    SevenMarks("7 MARKS"),
    EightMarks("8 MARKS"),
    NineMarks("9 MARKS"),
    Part1Shanghai("Part 1 Shanghai"),
    Part3Shanghai("Part 3 Shanghai"),
}
