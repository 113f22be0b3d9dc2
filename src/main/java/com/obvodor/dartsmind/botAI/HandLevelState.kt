/*
 * Names two states, Normal and ContinueBetter, with no attached data.
 */
package com.obvodor.dartsmind.botAI

enum class HandLevelState
{
    Normal,
    ContinueBetter,
}
