/*
 * Handles several roles for one home screen. Selector 0 watches UI flags and shows the review
 * dialog, 1 updates the online user label, 2 toggles the back-press callback, and 3 copies the
 * friend request count into the view model. Selector 4 handles the review dialog buttons, and any
 * other value refreshes the friends button dot from that count. The dialog's button handler is
 * another instance with selector 4, so its presses come back through invoke.
 */
package app.nav

import android.view.View
import com.obvodor.dartsmind.HomeFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator

/**
 * Observer and dialog callbacks of [HomeFragment]; [selector] picks the handler.
 */
class HomeFragmentCallback(val homeFragment: HomeFragment, val selector: Int)
: (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (selector) {
            0 -> {
                val info = value as UIFlagInfo?
                if (info != null) {
                    when (info.flag) {
                        UIFlag.WriteAReviewDialog -> {
                            val context = homeFragment.requireContext()
                            // The button list order is cancel then review, so button index 1 means
                            // review in selector 4.
                            homeFragment.showDialog(
                                AppDialogCreator.normalAlertDialog(
                                    context,
                                    listOf(homeFragment.getString(R.string.btn_cancel), homeFragment.getString(R.string.writeAReview)),
                                    homeFragment.getString(R.string.writeAReviewMessage),
                                    "\u2605\u2605\u2605\u2605\u2605",
                                    buttonClickLambda = HomeFragmentCallback(homeFragment, 4)
                                )
                            )
                        }
                        else -> {}
                    }
                }
            }
            1 -> {
                val amount = value as Int?
                if (amount != null) {
                    // A count of zero hides the label entirely.
                    homeFragment.onlineUserAmountLabel.visibility = if (amount == 0) View.GONE else View.VISIBLE
                    // Counts are capped for display: 42 shows as 42, and 150 shows as "99+".
                    val amountText = if (amount >= 99) "99+" else amount.toString()
                    homeFragment.onlineUserAmountLabel.text =
                        homeFragment.getString(R.string.onlineUsers).uppercase() + ": " + amountText
                }
            }
            2 -> {
                // The callback is enabled only when the state is exactly false; true or null
                // disables it.
                val state = value as Boolean?
                homeFragment.onBackPressedCallback?.isEnabled = state == false
            }
            3 -> {
                val count = value as Int?
                if (count != null) {
                    val current = homeFragment.viewModel.friendRequestCount.value
                    // The value is written only when it changes, because setting LiveData notifies
                    // observers even when the value is the same.
                    if (current == null || current != count) {
                        homeFragment.viewModel.friendRequestCount.value = count
                    }
                }
            }
            4 -> {
                // index of the pressed button of the review dialog
                val buttonIndex = value as Int
                // The flag is cleared so that a re-delivered value is null, which selector 0
                // ignores, and the dialog does not reappear.
                homeFragment.viewModel.uiFlagInfo.value = null
                if (buttonIndex == 1) {
                    MyApp.mainActivity?.openStoreReview()
                }
            }
            else -> {
                // The dot shows only for a count of 1 or more; null or 0 hides it.
                val friendRequestCount = homeFragment.viewModel.friendRequestCount.value
                if (friendRequestCount == null) {
                    homeFragment.friendsButton?.dot?.visibility = View.GONE
                } else if (friendRequestCount >= 1) {
                    homeFragment.friendsButton?.dot?.visibility = View.VISIBLE
                } else {
                    homeFragment.friendsButton?.dot?.visibility = View.GONE
                }
            }
        }
    }
}
