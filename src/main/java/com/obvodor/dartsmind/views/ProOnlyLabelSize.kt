/*
 * Chooses which of the two label styles ProOnlyView draws.
 */
package com.obvodor.dartsmind.views

enum class ProOnlyLabelSize {
    Normal,
    Tiny,
}
