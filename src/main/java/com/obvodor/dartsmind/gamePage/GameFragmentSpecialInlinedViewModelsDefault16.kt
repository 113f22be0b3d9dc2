/*
 * Supplier that always returns the fragment passed to its constructor.
 */
package com.obvodor.dartsmind.gamePage

import androidx.fragment.app.Fragment

class GameFragmentSpecialInlinedViewModelsDefault16(private val thisViewModels:Fragment):()->Fragment{override fun invoke(): Fragment = thisViewModels}
