/*
 * Names the three places a button icon can sit: Left, Center or Right.
 */
package com.obvodor.dartsmind.zlSupport

enum class ButtonIconPosition {
    Left,
    Center,
    Right
}
