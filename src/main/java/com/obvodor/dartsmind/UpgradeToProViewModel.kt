/*
 * Holds the upgrade-to-pro screen's state: a processing-mask flag, whether to show the purchase
 * section, and a free-coins text that one cloud call fills at creation for eligible users.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.leancloud.LCCloud

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.zlSupport.DVAbilityCode
import com.obvodor.dartsmind.zlSupport.ZLDevice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UpgradeToProViewModel : ViewModel() {

  val showProcessingMask: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
  val freeCoinsString: MutableLiveData<String> = MutableLiveData("")

  init {
    if (showGetFreeCoins) {
      LCCloud.callFunctionInBackground("freeCoinsForNewPro", mapOf<String, Any?>()).subscribe(object :
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {}
        // Only an Int result is used, with a leading space, so 50 becomes " 50"; other result
        // types and errors leave the text unchanged.
        override fun onNext(o: Any) {
          (o as? Int)?.let { number ->
            freeCoinsString.value = " ${number.toInt()}"
          }
        }

        override fun onError(e: Throwable) {}
        override fun onComplete() {}
      })
    }
  }
  /**
   * Example: a permanent pro with dvAbilityCode OK and no active subscription gets true, while any
   * active subscription gives false.
   */
  val needShowPurchaseSection: Boolean
    get() {
      return ((!AppVars.isPermanentPro)
          || ZLDevice.dvAbilityCode == DVAbilityCode.OK)
          && !AppVars.hasActiveSub
    }
  val showGetFreeCoins: Boolean
    get() = !AppVars.isProAccount && !AppVars.isPermanentPro && !AppVars.isSubscribeBefore
}
