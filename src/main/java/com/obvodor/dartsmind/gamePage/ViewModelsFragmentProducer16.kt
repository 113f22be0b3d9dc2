/*
 * Lambda-style wrapper that hands back its stored fragment on every call.
 */
package com.obvodor.dartsmind.gamePage

import androidx.fragment.app.Fragment

class ViewModelsFragmentProducer16(val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
