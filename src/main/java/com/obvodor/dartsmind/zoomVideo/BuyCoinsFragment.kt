/*
 * Shows a screen for buying the 50-coin and 100-coin in-app products, with the whole view tree
 * built in code in onViewCreated. A tip section and a coins section share the content area,
 * stacked in portrait and side by side in landscape. Tapping a pack refreshes the current LCUser
 * and then hands the matching fetched product to billManager.buySku. The view model's
 * showProcessingMask drives a spinner that error paths and the purchase or restore broadcasts
 * switch off. A broadcast receiver and a cloud function result refresh the prices and the
 * free-coins upgrade button after the views exist.
 */
package com.obvodor.dartsmind.zoomVideo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCCloud
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.billManager
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.sFS
import com.obvodor.dartsmind.appSupport.xDecimalStr
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setMainFont
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class BuyCoinsFragment : ZLEmptyNavFragment() {

    /**
     * Fragment-scoped view model holding the spinner flag (showProcessingMask), the free-coin
     * count offered for upgrading (freeCoinsForNewPro) and the showGetFreeCoins switch.
     */
    private val viewModel by viewModels<BuyCoinsViewModel>()
    /**
     * Created and registered in onViewCreated and unregistered in onDestroyView, so it is tied to
     * the view's lifetime rather than the fragment's.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    private lateinit var inviteButton: ZLButton
    private lateinit var tipSection: ConstraintLayout
    private lateinit var coinsSection: ConstraintLayout
    private lateinit var upgradeToProButton: ZLButton

    /**
     * Position matters: index 0 is the 50-coin pack and index 1 the 100-coin pack, and
     * updateItemUI writes prices by these fixed indexes.
     */
    private var itemButtons = mutableListOf<CoinButton>()


    /**
     * The upgrade button is shown only when a user is logged in, the user record has no
     * "initFreeCoinsForPro" field, showGetFreeCoins is true and the offered count is non-zero. It
     * needs upgradeToProButton to be built and freeCoinsForNewPro to hold a value, which is read
     * with !!.
     */
    private fun checkIfNeedShowUpgradeButton() {
        LCUser.currentUser()?.let {
            // The label is rebuilt on each call, so a count that arrives later from the cloud
            // function replaces the one shown at creation.
            upgradeToProButton.setButtonText(getString(R.string.getXFreeCoins, viewModel.freeCoinsForNewPro.value!!).uppercase())
            upgradeToProButton.visibility =
                if (LCUser.currentUser()!!.get("initFreeCoinsForPro") == null &&
                    viewModel.showGetFreeCoins &&
                    viewModel.freeCoinsForNewPro.value!! != 0
                ) View.VISIBLE
                else View.GONE
        } ?: kotlin.run {
            // With no logged-in user the button is always hidden, whatever the count is.
            upgradeToProButton.visibility = View.GONE
        }
    }


    /**
     * Turns on the processing mask and then starts the purchase of productId. The mask is turned
     * off here only on failure; after buySku it stays on until the receiver in onViewCreated gets
     * a purchase-finished or restore-finished broadcast.
     */
    fun itemButtonTapped(productId: String) {
        viewModel.showProcessingMask.value = true

        // The user record is refreshed from the server first. The purchase starts only from
        // onNext, so a refresh error ends the flow with a server toast and no billing call.
        LCUser.currentUser()?.refreshInBackground()?.subscribe(object: Observer<LCObject> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(lcObject: LCObject) {
                val skuListFetched = billManager.fetchedInAppSkuList
                // The product must already be in billManager's fetched list. Tapping before the
                // list arrives falls into the else branch.
                val options = skuListFetched.firstOrNull { it.sku == productId }
                if (options != null) {
                    activity?.let {
                        billManager.buySku(options, it)
                    }
                } else {
                    // The product is not among the fetched details, so nothing is bought and the
                    // mask is cleared so the screen is usable again.
                    AppVars.toastInfoFlag.value = ToastInfo(text = R.string.cannotConnectToGooglePlay)
                    viewModel.showProcessingMask.value = false
                }
            }

            override fun onError(t: Throwable) {
                AppVars.toastInfoFlag.value = ToastInfo(text = R.string.cannotConnectToDartsmindServer)
                viewModel.showProcessingMask.value = false
            }

            override fun onComplete() {}
        })
    }


    /**
     * While the product list is empty or the billing client is not ready, both pack buttons are
     * disabled and a billing connection is started. The InAppSkuListFetched broadcast later calls
     * this method again and takes the else branch.
     */
    private fun updateItemUI() {
        if (billManager.fetchedInAppSkuList.isEmpty() || !billManager.billingClient.isReady()) {
            itemButtons.forEach {
                it.setEnabled(false)
            }
            billManager.startConnection()
        } else {
            itemButtons.forEach {
                it.setEnabled(true)
            }

            // Price is in micros, so dividing by 1,000,000 gives currency units, for example
            // 4,990,000 micros gives 4.99. The per-leg figure divides that by the coin count, for
            // example 4.99 / 50 = 0.0998, before xDecimalStr(0) formats it.
            billManager.fetchedInAppSkuList.firstOrNull { it.sku == "coins_50"}?.let {
                var priceStr = it.priceCurrencyCode + ' ' + (it.priceAmountMicros/1000000.0).xDecimalStr(0)
                itemButtons[0].price.text = priceStr
                priceStr = it.priceCurrencyCode + ' ' + (it.priceAmountMicros/1000000.0 / 50.0).xDecimalStr(0)
                itemButtons[0].pricePerLeg.text = ("≈ $priceStr / " + getString(R.string.legWithVideo)).uppercase()
            }

            // Same calculation for the 100-coin pack, written to button index 1. If a product id
            // is missing from the list, that button keeps its previous text.
            billManager.fetchedInAppSkuList.firstOrNull { it.sku == "coins_100"}?.let {
                var priceStr = it.priceCurrencyCode + ' ' + (it.priceAmountMicros/1000000.0).xDecimalStr(0)
                itemButtons[1].price.text = priceStr
                priceStr = it.priceCurrencyCode + ' ' + (it.priceAmountMicros/1000000.0 / 100.0).xDecimalStr(0)
                itemButtons[1].pricePerLeg.text = ("≈ $priceStr / " + getString(R.string.legWithVideo)).uppercase()
            }
        }
    }


    /**
     * One unregisterReceiver call removes the receiver for all three filters it was registered
     * with in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mMessageReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
    }


    /**
     * Order matters here: every lateinit view and itemButtons must exist before
     * checkIfNeedShowUpgradeButton and updateItemUI run near the end, and before the observers and
     * receiver can fire.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nav bar
        mainLayout.setBackgroundColor(ZLColor.grayLight)
        // This is the inherited navigation bar. Further down, a local val navBar shadows it for
        // the rest of the method.
        navBar.let {
            it.leftBarButton.iconImage.setImageDrawable(ResourcesCompat.getDrawable(it.resources, R.drawable.ic_cross, requireActivity().theme))
            it.setTitle(getString(R.string.coins))
            it.setBackgroundColor(ZLColor.navBarColor)
        }

        // tip section
        tipSection = ConstraintLayout(requireContext()).also {
            // The dimension set to 0 is match-constraints, so the ConstraintSet below fills it:
            // height in portrait, width in landscape.
            it.layoutParams = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT)
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
            else ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT)
            it.id = View.generateViewId()
            it.setBackgroundColor(ZLColor.grayLight)
        }
        contentLayout.addView(tipSection)


        // coins section
        coinsSection = ConstraintLayout(requireContext()).also {
            it.layoutParams = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT)
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
            else ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT)
            it.id = View.generateViewId()
            it.setBackgroundColor(ZLColor.graySoft)
        }
        contentLayout.addView(coinsSection)


        // position tip and coins section
        ConstraintSet().let {
            it.clone(contentLayout)

            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                it.connect(tipSection.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                it.constrainPercentHeight(tipSection.id, if (ZLDevice.isTablet) 0.50F else 0.54F)

                it.connect(coinsSection.id, ConstraintSet.TOP, tipSection.id, ConstraintSet.BOTTOM)
                it.connect(coinsSection.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            } else {
                it.constrainPercentWidth(tipSection.id, if (ZLDevice.isTablet) 0.50F else 0.58F)

                it.connect(coinsSection.id, ConstraintSet.LEFT, tipSection.id, ConstraintSet.RIGHT)
                it.connect(coinsSection.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            }


            it.applyTo(contentLayout)
        }


        // tip section content layout
        val tipSectionContentLayout = ConstraintLayout(requireContext()).also {
            // Width 0 combined with left and right connections and a 0.93 percent width centers
            // the block at 93% of the section width. Top and bottom connections center it
            // vertically.
            it.layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            it.id = View.generateViewId()
        }
        tipSection.addView(tipSectionContentLayout)
        ConstraintSet().let {
            it.clone(tipSection)

            it.connect(tipSectionContentLayout.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            it.connect(tipSectionContentLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            it.connect(tipSectionContentLayout.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(tipSectionContentLayout.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.constrainPercentWidth(tipSectionContentLayout.id, 0.93F)

            it.applyTo(tipSection)
        }


        // nav bar
        val navBar = ConstraintLayout(requireContext()).also {
            it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                dpToPxS(54))
            it.id = View.generateViewId()
            it.addBottomLine(ZLColor.grayDeep, 1)
        }
        tipSectionContentLayout.addView(navBar)


        // title
        val title = TextView(requireContext()).also {
            it.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            it.id = View.generateViewId()
            it.setPadding(0, 0, 0, dpToPxS(5))
            it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            it.setMainFont(20F, bold = true)
            it.setTextColor(ZLColor.blackSoft)
            // The title joins the description and the one-coin-per-leg note and is limited to two
            // lines.
            it.text = getString(R.string.coinsDescription) + " (" + getString(R.string.oneCoinPerLeg) + ")"
            it.maxLines = 2
        }
        navBar.addView(title)


        // tip details
        val tipDetails = mutableListOf<TextView>()
        // Three detail texts are stacked: the first under the header row and each later one under
        // the previous text. The list is needed to find the previous view's id. Each pass clones
        // the layout again so that constraints from earlier passes are kept.
        repeat(3) { index ->
            val text = TextView(requireContext()).also {
                it.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                it.id = View.generateViewId()
                it.setPadding(0, dpToPxS(10), 0, 0)
                when (index) {
                    0 -> { it.text = getString(R.string.coinsDescriptionDetail1) }
                    1 -> { it.text = getString(R.string.coinsDescriptionDetail2) }
                    else -> { it.text = getString(R.string.coinsDescriptionDetail3) }
                }
                it.setTextColor(ZLColor.blackSoft)
                it.textSize = sFS(12F)
            }
            tipDetails += text
            tipSectionContentLayout.addView(text)

            ConstraintSet().let {
                it.clone(tipSectionContentLayout)
                if (index == 0) {
                    it.connect(text.id, ConstraintSet.TOP, navBar.id, ConstraintSet.BOTTOM)
                } else {
                    it.connect(text.id, ConstraintSet.TOP, tipDetails[index - 1].id, ConstraintSet.BOTTOM)
                }
                it.applyTo(tipSectionContentLayout)
            }
        }


        // coins section content layout
        val coinsSectionContentLayout = ConstraintLayout(requireContext()).also {
            it.layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            it.id = View.generateViewId()
        }
        // Centered at 93% width in the coins section, the same way as the tip content block.
        coinsSection.addView(coinsSectionContentLayout)
        ConstraintSet().let {
            it.clone(coinsSection)

            it.connect(coinsSectionContentLayout.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            it.connect(coinsSectionContentLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            it.connect(coinsSectionContentLayout.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(coinsSectionContentLayout.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.constrainPercentWidth(coinsSectionContentLayout.id, 0.93F)

            it.applyTo(coinsSection)
        }

        // Starts hidden. Visibility is decided only by checkIfNeedShowUpgradeButton, both at the
        // end of this method and when a positive count arrives. The initial label reads
        // freeCoinsForNewPro with !!.
        upgradeToProButton = ZLButton(requireContext()).also {
            it.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                dpToPxS(44)
            )
            it.id = View.generateViewId()
            it.setButtonText(getString(R.string.getXFreeCoins, viewModel.freeCoinsForNewPro.value!!).uppercase())
            it.setBgColor(ZLColor.christmasGreen)
            it.setRippleColor(ZLColor.christmasGreen.darker())
            it.setRadius(dpToPxS(6))
            it.textView.maxLines = 1
            it.textView.setPadding(dpToPxS(20), 1.dpToPx(), dpToPxS(20), 0)
            it.textView.setMainFont(16F, bold = true)
            it.textView.gravity = Gravity.CENTER
            it.addIcon(R.drawable.ic_thicker_arrow, ButtonIconPosition.Right, dpToPxS(14), dpToPxS(6))
            it.setOnClickListener {
                doIfPageActive {
                    findNavController().navigate(R.id.action_global_upgradeToPro)
                }
            }
            it.visibility = View.GONE
        }
        coinsSectionContentLayout.addView(upgradeToProButton)

        // The invite button is always visible and opens the invite screen, again only inside
        // doIfPageActive.
        inviteButton = ZLButton(requireContext()).also {
            it.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                dpToPxS(44)
            )
            it.id = View.generateViewId()
            it.setButtonText(it.context.getString(R.string.inviteFriendsToGetFreeCoins).uppercase())
            it.setBgColor(ZLColor.christmasGreen)
            it.setRippleColor(ZLColor.christmasGreen.darker())
            it.setRadius(dpToPxS(6))
            it.textView.maxLines = 1
            it.textView.setPadding(dpToPxS(20), 1.dpToPx(), dpToPxS(20), 0)
            it.textView.setMainFont(16F, bold = true)
            it.textView.gravity = Gravity.CENTER
            it.addIcon(R.drawable.ic_thicker_arrow, ButtonIconPosition.Right, dpToPxS(14), dpToPxS(6))
            it.setOnClickListener {
                doIfPageActive {
                    findNavController().navigate(R.id.action_global_invite)
                }
            }
        }
        coinsSectionContentLayout.addView(inviteButton)

        // item buttons
        val spacing = dpToPxS(10)
        // The list is recreated because the fragment field outlives the view. Otherwise buttons
        // from a previous view would stay at indexes 0 and 1, and updateItemUI would write to
        // detached views.
        itemButtons = mutableListOf<CoinButton>()
        repeat(2) { index ->
            val itemButton = CoinButton(requireContext())
            itemButton.id = View.generateViewId()

            if (index == 0) {
                itemButton.coinImage.setImageDrawable(ResourcesCompat.getDrawable(itemButton.resources, R.drawable.coins_50, itemButton.context.theme))
            } else {
                itemButton.coinImage.setImageDrawable(ResourcesCompat.getDrawable(itemButton.resources, R.drawable.coins_100, itemButton.context.theme))
            }

            itemButton.setOnClickListener {
                doIfPageActive {
                    // The button index picks the product id, so the image, the price slot and the
                    // purchase all refer to the same pack.
                    itemButtonTapped(if (index == 0) "coins_50" else "coins_100")
                }
            }

            itemButtons += itemButton
            coinsSectionContentLayout.addView(itemButton)
        }


        // The upgrade button is pinned to the top and the invite button sits 10dp below it. When
        // the upgrade button is GONE, ConstraintLayout collapses it, so the invite button moves to
        // the top. The two pack buttons form a packed horizontal chain: left edge to parent, 10dp
        // gap, right edge to parent, all 10dp under the invite button.
        ConstraintSet().let {
            it.clone(coinsSectionContentLayout)

            it.connect(upgradeToProButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            it.connect(inviteButton.id, ConstraintSet.TOP, upgradeToProButton.id, ConstraintSet.BOTTOM, dpToPxS(10))

            repeat(2) { index ->
                it.setHorizontalChainStyle(itemButtons[index].id, ConstraintSet.CHAIN_PACKED)
                if (index == 0) {
                    it.connect(itemButtons[index].id, ConstraintSet.TOP, inviteButton.id, ConstraintSet.BOTTOM, spacing)
                    it.connect(itemButtons[index].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    it.connect(itemButtons[index].id, ConstraintSet.RIGHT, itemButtons[index + 1].id, ConstraintSet.LEFT, spacing)
                } else if (index == 1) {
                    it.connect(itemButtons[index].id, ConstraintSet.TOP, itemButtons[index - 1].id, ConstraintSet.TOP)
                    it.connect(itemButtons[index].id, ConstraintSet.LEFT, itemButtons[index - 1].id, ConstraintSet.RIGHT)
                    it.connect(itemButtons[index].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                } else {
                    it.connect(itemButtons[index].id, ConstraintSet.TOP, itemButtons[index - 1].id, ConstraintSet.TOP)
                    it.connect(itemButtons[index].id, ConstraintSet.LEFT, itemButtons[index - 1].id, ConstraintSet.RIGHT)
                    it.connect(itemButtons[index].id, ConstraintSet.RIGHT, itemButtons[index + 1].id, ConstraintSet.LEFT, spacing)
                }
            }

            it.applyTo(coinsSectionContentLayout)
        }


        // Sets the initial state from the values already at hand; the asynchronous results below
        // update it later.
        checkIfNeedShowUpgradeButton()
        updateItemUI()


        viewModel.showProcessingMask.observe(viewLifecycleOwner) {
            // Anything other than true, including null, removes the spinner.
            if (it == true) { showSpinner() }
            else { removeSpinner() }
        }

        // Only positive counts recheck the button. A count of 0 leaves it as it is, which is GONE
        // unless an earlier check showed it.
        viewModel.freeCoinsForNewPro.observe(viewLifecycleOwner) {
            if (it > 0) {
                checkIfNeedShowUpgradeButton()
            }
        }

        // download info
        if (LCUser.currentUser() != null && viewModel.showGetFreeCoins) {
            val parameters = mutableMapOf<String, Any>()
            LCCloud.callFunctionInBackground("freeCoinsForNewPro", parameters).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onError(e: Throwable) {
                }
                override fun onComplete() {
                }
                override fun onNext(result: Any) {         //处理返回值
                    (result as? Int)?.let {
                        zlPrint("freeCoinsForNewPro: $it")
                        viewModel.freeCoinsForNewPro.value = it
                    }
                }
            })
        }


        // Receive process
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == IntentActionName.InAppSkuListFetched.text) {
                    updateItemUI()
                } else if (listOf(
                        IntentActionName.PurchaseProcessFinishedBroadcast.text,
                        IntentActionName.RestoreProcessFinishedBroadcast.text
                    ).contains(intent.action)) {
                    viewModel.showProcessingMask.value = false
                }
            }
        }
        requireContext().let {
            // The same receiver is registered once for each action. RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts from this app.
            ContextCompat.registerReceiver(it, mMessageReceiver, IntentFilter(IntentActionName.PurchaseProcessFinishedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(it, mMessageReceiver, IntentFilter(IntentActionName.RestoreProcessFinishedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(it, mMessageReceiver, IntentFilter(IntentActionName.InAppSkuListFetched.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }


    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        // The padding is reset after super runs, so any inset padding that super applies to
        // contentLayout is removed here.
        contentLayout.setPadding(0, 0, 0, 0)
    }

}
