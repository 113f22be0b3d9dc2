/*
 * Two display sizes for a floating circle, large or mini.
 */
package com.obvodor.dartsmind.lobby

enum class FloatingCircleUIMode {
    LargeMode, MiniMode
}
