/*
 * Runs the upgrade screen's click handlers, one per actionId. Ids 0 and 1 open the terms-of-use
 * and privacy-policy pages through WebViewNavDirections. Id 2 starts a subscription purchase and
 * id 3 refreshes the signed-in user; id 4 and any other value restore subscriptions. Id 3 turns
 * the processing mask on and passes a new action with id 4, together with UpgradeToProCallback id
 * 1, to refreshLCUser. The purchase path turns the mask off on each early exit.
 */
package app.nav

import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import com.android.billingclient.api.BillingClient
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.UpgradeToProFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.billManager
import com.obvodor.dartsmind.appSupport.refreshLCUser
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.isBadDevice
import java.lang.ref.WeakReference

class UpgradeToProClickAction(val fragment: UpgradeToProFragment, val actionId: Int) : () -> Unit {
    override fun invoke() {
        when (actionId) {
            0 -> {
                // The page title is the localized resource string in upper case.
                val title = fragment.getString(R.string.termsOfUse).uppercase()
                val links = "https://www.app.example/index.php/terms-of-use/"
                val navAction = WebViewNavDirections(title, links, true)
                fragment.findNavController().navigate(navAction)
            }
            1 -> {
                val title = fragment.getString(R.string.privacyPolicy).uppercase()
                val links = "https://www.app.example/index.php/privacy-policy/"
                val navAction = WebViewNavDirections(title, links, true)
                fragment.findNavController().navigate(navAction)
            }
            2 -> {
                WeakReference(fragment).get()?.run {
                    // Each return here leaves invoke; a fragment without a context or activity is
                    // not attached, so the mask is cleared and no purchase starts.
                    context ?: run {
                        viewModel.showProcessingMask.value = false
                        return
                    }
                    activity ?: run {
                        viewModel.showProcessingMask.value = false
                        return
                    }

                    // An active subscription gets a positive toast instead of a second purchase.
                    if (AppVars.hasActiveSub) {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.proIsActivated, color = ToastColor.Positive.color)
                        viewModel.showProcessingMask.value = false
                        return
                    }

                    if (isBadDevice()) {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.badDeviceForPurchase)
                        viewModel.showProcessingMask.value = false
                        return
                    }

                    // A null selectedProductDetails falls through to the elvis branch, which shows
                    // a connection-error toast.
                    selectedProductDetails?.run {
                        // the first attempt only shows the subscription tip
                        if (UpgradeToProFragment.proPromoCount < 1) {
                            viewModel.showProcessingMask.value = false

                            val content =
                                listOf(fragment.getString(R.string.subscribeTipForDV), "", "0").stringArrayToString("|")
                            AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog, content)

                            UpgradeToProFragment.proPromoCount++
                        } else {
                            billManager.buyProduct(this, requireActivity())
                        }
                    } ?: run {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotConnectToGooglePlay)
                        viewModel.showProcessingMask.value = false
                    }
                }
            }
            3 -> {
                // With no signed-in user, the account dialog is shown and the mask is left as it
                // was.
                if (LCUser.currentUser() == null) {
                    AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.NeedAccountDialog)
                } else {
                    fragment.viewModel.showProcessingMask.value = true
                    refreshLCUser(UpgradeToProClickAction(fragment, 4), UpgradeToProCallback(fragment, 1))
                }
            }
            else -> {
                WeakReference(fragment).get()?.run {
                    // This checks isProAccount, unlike the purchase path, which checks
                    // hasActiveSub.
                    if (AppVars.isProAccount) {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.proIsActivated, color = ToastColor.Positive.color)
                        viewModel.showProcessingMask.value = false
                    } else {
                        // Only SUBS-type purchases are restored, and the mask stays on here;
                        // FragmentBroadcastReceiver hides it when a
                        // RestoreProcessFinishedBroadcast arrives.
                        billManager.restorePurchases(productType = BillingClient.ProductType.SUBS)
                    }
                }
            }
        }
    }
}
