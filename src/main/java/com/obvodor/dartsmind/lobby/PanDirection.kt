/*
 * Three values naming a pan's axis, with Non meaning neither axis.
 */
package com.obvodor.dartsmind.lobby

enum class PanDirection {
    Horizontal, Vertical, Non
}
