/*
 * A function object that returns the fragment it was built with.
 */
package com.obvodor.dartsmind.lobby

import androidx.fragment.app.Fragment

private class ViewModelsFragmentLambda(
    private val thisViewModels: Fragment
) : () -> Fragment {
    override fun invoke() = thisViewModels
}
