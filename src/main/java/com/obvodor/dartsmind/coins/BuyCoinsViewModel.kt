package com.obvodor.dartsmind.coins

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.checkBlockPurchase

class BuyCoinsViewModel : ViewModel() {

    /**   COMPLETION STATUS UI MASK   -------------------------------------------*/
    val showProcessingMask: MutableLiveData<Boolean> by lazy {
        // Created on first access and starts with a null value until something is posted.
        MutableLiveData<Boolean>()
    }

    /**   AMOUNT OF FREE COINS FOR A NEW PRO   ------------------------------*/
    val freeCoinsForNewPro = MutableLiveData(0)

    /**   VISIBLE ATTRIBUTES FOR UI   -------------------------------------------------------------------------------*/
    val showGetFreeCoins: Boolean
        get() = !AppVars.isProAccount && !AppVars.isPermanentPro && !AppVars.isSubscribeBefore

    /**
     * Runs once per ViewModel instance, which survives configuration changes, so the purchase
     * check does not repeat on rotation.
     */
    init {
        checkBlockPurchase()
    }
}
