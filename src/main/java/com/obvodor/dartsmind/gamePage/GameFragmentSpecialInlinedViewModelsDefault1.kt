/*
 * Supplier that returns the fragment it was built with on every call.
 */
package com.obvodor.dartsmind.gamePage

import androidx.fragment.app.Fragment

class GameFragmentSpecialInlinedViewModelsDefault1(private val thisViewModels:Fragment):()->Fragment{override fun invoke(): Fragment = thisViewModels}
