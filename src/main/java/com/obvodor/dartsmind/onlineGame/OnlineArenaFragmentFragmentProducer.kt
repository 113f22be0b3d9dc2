/*
 * Returns the fragment captured at construction on every call, so the result is always that same
 * instance.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.fragment.app.Fragment

/**
 * Call that returns this [Fragment].
 */
class OnlineArenaFragmentFragmentProducer : Function0<Fragment> {
    private val viewModelsFragment:Fragment

    constructor(viewModelsFragment: Fragment){
        this.viewModelsFragment=viewModelsFragment
    }


    public override fun invoke(): Fragment {
        return viewModelsFragment
    }
}
