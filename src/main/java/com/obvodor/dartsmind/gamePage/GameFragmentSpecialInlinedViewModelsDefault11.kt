/*
 * Supplier that hands back the same fragment instance on every call.
 */
package com.obvodor.dartsmind.gamePage

import androidx.fragment.app.Fragment

class GameFragmentSpecialInlinedViewModelsDefault11(private val thisViewModels:Fragment):()->Fragment{override fun invoke(): Fragment = thisViewModels}
