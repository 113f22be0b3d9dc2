/*
 * Builds the coin purchase screen entirely in code inside a navigation fragment: a
 * description-and-rules section and an action section with an upgrade button, an invite button and
 * two coin product buttons, stacked in portrait and side by side in landscape. The coin buttons
 * take their prices and enabled state from billManager's fetched product details. A broadcast
 * receiver registered in onViewCreated and unregistered in onDestroyView refreshes those buttons
 * when the SKU list arrives, and clears the view model's processing mask when a purchase or
 * restore finishes. A cloud function result can update freeCoinsForNewPro, whose observer re-runs
 * the upgrade button check. A BlockPurchaseView covers everything below the nav bar while
 * AppVars.blockAdrPurchase is true or ZLDevice.isInvalidDevice holds.
 */
package com.obvodor.dartsmind.coins

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.StateSet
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
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.billManager
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.refreshLCUser
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.views.BlockPurchaseView
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.isBadDevice
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setMainFont
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import app.nav.ActionGlobalPureText

/**
 * Buy coins page of Dartsmind to buy additional tokens / coins
 */

class BuyCoinsFragment : ZLEmptyNavFragment() {

    /**
     * Fragment-scoped view model holding the processing-mask flag, the free coin count for new pro
     * users and the showGetFreeCoins switch, so these values survive view recreation.
     */
    private val viewModel: BuyCoinsViewModel by viewModels()

    /**
     * Both sections are assigned in onViewCreated before windowInsetsUpdated pads them at the end
     * of that method.
     */
    private lateinit var sectionA: ConstraintLayout
    private lateinit var sectionB: ConstraintLayout
    /**
     * Starts as GONE; checkIfNeedShowUpgradeButton is the only place in this class that can make
     * it visible.
     */
    private lateinit var upgradeToProButton: ZLButton
    private lateinit var inviteButton: ZLButton
    /**
     * Created and registered for three actions in onViewCreated and unregistered in onDestroyView,
     * so each view lifetime has its own registration.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    /**
     * Index 0 is the coins_50 button and index 1 the coins_100 button; updateItemUI and the
     * constraint code both depend on this order.
     */
    private var itemButtons: MutableList<CoinButton> = ArrayList()
    //user cannot purchase item
    private var blockPurchaseView: BlockPurchaseView? = null

    /**
     * Builds the whole view tree, wires observers, starts the free-coins cloud call, registers the
     * receiver and finally applies the current insets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set up main layout
        mainLayout.setBackgroundColor(ZLColor.grayLight)
        //close button icon
        navBar.leftBarButton.iconImage.setImageDrawable(ResourcesCompat.getDrawable(navBar.resources, R.drawable.ic_cross, requireActivity().theme))

        //set title
        navBar.setTitle(getString(R.string.coins))
        navBar.setBackgroundColor(ZLColor.navBarColor)
        // to setup children's UI by size class
        //page content divide into 2 parts, section A: coins description and rules, section B: get free coins / buy coins
        sectionA = ConstraintLayout(requireContext()).also { layout ->
            layout.layoutParams = if(ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT)
                // Portrait gives each section full width and a height set by the percent
                // constraint below; landscape swaps this, with full height and a width set by
                // percent.
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT) else
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            // Generated ids are required because every ConstraintSet call below addresses views by
            // id.
            layout.id = View.generateViewId()
            layout.setBackgroundColor(ZLColor.grayLight)
        }.also { contentLayout.addView(it) }

        sectionB = ConstraintLayout(requireContext()).also { layout ->
            layout.layoutParams = if(ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT)
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT) else
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            layout.id = View.generateViewId()
            layout.setBackgroundColor(ZLColor.graySoft)
        }.also { contentLayout.addView(it) }

        // Cloned only after both sections are added, because clone copies the constraints of the
        // children present at that moment.
        var cSet = ConstraintSet().apply { clone(contentLayout) }
        if(ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT){
            cSet.connect(sectionA.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // For example, on a phone in portrait section A takes 54% of the content height and
            // section B spans from A's bottom to the parent bottom, so it gets the remaining 46%;
            // on a pad the split is 50/50.
            cSet.constrainPercentHeight(sectionA.id, if(ZLDevice.isPadSize) 0.5f else 0.54f)
            cSet.connect(sectionB.id, ConstraintSet.TOP, sectionA.id, ConstraintSet.BOTTOM)
            cSet.connect(sectionB.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        } else {
            // In landscape the split is by width instead: 56% for section A on phones, 50% on
            // pads, with section B filling from A's right edge to the parent's right edge.
            cSet.constrainPercentWidth(sectionA.id, if(ZLDevice.isPadSize) 0.5f else 0.56f)
            cSet.connect(sectionB.id, ConstraintSet.LEFT, sectionA.id, ConstraintSet.RIGHT)
            cSet.connect(sectionB.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        }
        cSet.applyTo(contentLayout)

        // setup A
        val contentALayout = ConstraintLayout(requireContext()).also {
            // MATCH_CONSTRAINT width lets the 12dp left and right margins set the width;
            // WRAP_CONTENT height with both top and bottom connected centres the block vertically,
            // offset by the 6dp bottom margin.
            it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            it.id = View.generateViewId()
        }.also { sectionA.addView(it) }
        cSet = ConstraintSet().apply {
            clone(sectionA)
            connect(contentALayout.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(contentALayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(6))
            connect(contentALayout.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(12))
            connect(contentALayout.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(12))
        }
        cSet.applyTo(sectionA)
        //coins description
        val descLayout = ConstraintLayout(requireContext()).also {
            // Fixed 54dp header row whose 1dp bottom line separates the description from the rule
            // lines below.
            it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dpToPxS(54))
            it.id = View.generateViewId()
            it.addBottomLine(ZLColor.grayDeep, 1)
        }.also{ contentALayout.addView(it) }

        val descButton = ZLButton(requireContext()).also {
            it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            it.id = View.generateViewId()
            it.bgColor = Color.TRANSPARENT
            // Two lines are allowed because the description and the tap-to-view hint are joined
            // into one string.
            it.textView.maxLines = 2
            it.textView.setMainFont(20f, bold = true)
            it.textView.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            it.textView.setPadding(0, 0, dpToPxS(24), dpToPxS(5))
            it.textView.text = getString(R.string.coinsDescription)+" "+ getString(R.string.tapToViewRules)
            // The pressed entry must come before the wildcard, since a state list uses the first
            // entry that matches.
            it.textView.setTextColor(colorStateListOf(
            Pair(intArrayOf(android.R.attr.state_pressed), ZLColor.blueSoft.darker(0.15f)),
            Pair(StateSet.WILD_CARD, ZLColor.blueSoft)))
            it.addIcon(R.drawable.ic_thicker_arrow, ButtonIconPosition.Right, dpToPxS(16), 0, ZLColor.blueSoft);
        }.also{
            it.setOnClickListener {
                // Opens the plain text page with the rules title and the rules file name; the
                // third argument is passed as null.
                doIfPageActive {
                    findNavController().navigate(ActionGlobalPureText(getString(R.string.coinConsumptionRules),
                    getString(R.string.coinConsumptionRulesFileName), null))
                }
            }
            descLayout.addView(it)
        }

        //coins consumption rules, one text view per line below the description
        val textViewList = ArrayList<TextView>()
        // Creates three rule lines; the first is attached below the description row and each later
        // one below the previous line, giving a top-down column.
        for(i in 0..2){
            TextView(requireContext()).also {
                it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                it.id = View.generateViewId()
                it.setPadding(dpToPxS(1), dpToPxS(10), dpToPxS(1), 0)
                it.text = when(i){
                    0 -> getString(R.string.coinsDescriptionDetail_split)
                    1 -> getString(R.string.coinsDescriptionDetail2)
                    else -> getString(R.string.coinsDescriptionDetail3)
                }
                it.setTextColor(ZLColor.blackSoft)
                it.setFixedFontSize(12f)
            }.also { rulesTextView ->
                textViewList.add(rulesTextView)
                contentALayout.addView(rulesTextView)
            }
            // A fresh clone is taken each pass, after the new TextView is added, so the set
            // contains it and the earlier connections are kept.
            ConstraintSet().also{ set ->
                set.clone(contentALayout)
                if(i == 0) set.connect(textViewList[i].id, ConstraintSet.TOP, descLayout.id, ConstraintSet.BOTTOM)
                else set.connect(textViewList[i].id, ConstraintSet.TOP, textViewList[i-1].id, ConstraintSet.BOTTOM)
            }.applyTo(contentALayout)
        }

        //setting up B
        val contentBLayout = ConstraintLayout(requireContext()).also {
            // Same sizing pattern as section A's content: the width comes from the 12dp side
            // margins and the height wraps its contents.
            it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            it.id = View.generateViewId()
        }.also {
            sectionB.addView(it)
        }
        cSet = ConstraintSet().apply { clone(sectionB) }

        // Top and bottom both go to the parent, so the whole button group is centred vertically in
        // section B.
        cSet.run {
            connect(contentBLayout.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(contentBLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(contentBLayout.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(12))
            connect(contentBLayout.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(12))
        }
        cSet.applyTo(sectionB)

        upgradeToProButton = ZLButton(requireContext()).also {
            it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dpToPxS(44))
            it.id = View.generateViewId()
            // Relies on freeCoinsForNewPro already holding a value; a null value makes the !!
            // throw here. The count is formatted into the label and upper-cased.
            it.buttonText = getString(R.string.getXFreeCoins, viewModel.freeCoinsForNewPro.value!!).uppercase()
            it.bgColor = ZLColor.christmasGreen
            it.rippleColor = ZLColor.christmasGreen.darker()
            // Corner radius is set in pixels, converted from 6dp.
            it.radius = dpToPxS(6).toFloat()
            it.textView.maxLines = 1
            it.textView.setPadding(dpToPxS(20), dpToPx(1), dpToPxS(20), 0)
            it.textView.setMainFont(16f, bold = true)
            it.textView.gravity = Gravity.CENTER
            it.addIcon(R.drawable.ic_thicker_arrow, ButtonIconPosition.Right, dpToPxS(14), dpToPxS(6));
        }.also {
            contentBLayout.addView(it)
            it.setOnClickListener {
                doIfPageActive {
                    findNavController().navigate(R.id.action_global_upgradeToPro)
                }
            }
            // Hidden at first; a GONE view in ConstraintLayout collapses, so the invite button
            // then sits at the top of the chain.
            it.visibility = View.GONE
        }

        inviteButton = ZLButton(requireContext()).also {
            it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dpToPxS(44))
            it.id = View.generateViewId()
            it.buttonText = getString(R.string.inviteFriendsToGetFreeCoins).uppercase()
            it.bgColor = ZLColor.christmasGreen
            it.rippleColor = ZLColor.christmasGreen.darker()
            it.radius = dpToPxS(6).toFloat()
            it.textView.maxLines = 1
            it.textView.setPadding(dpToPxS(20), dpToPx(1), dpToPxS(20), 0)
            it.textView.setMainFont(16f, bold = true)
            it.textView.gravity = Gravity.CENTER
            it.addIcon(R.drawable.ic_thicker_arrow, ButtonIconPosition.Right, dpToPxS(14), dpToPxS(6));
        }.also {
            contentBLayout.addView(it)
            it.setOnClickListener {
                doIfPageActive {
                    findNavController().navigate(R.id.action_global_invite)
                }
            }
        }

        //setting coin buttons
        val margin = dpToPxS(10)

        //create 50 coins and 100 coins button
        itemButtons = ArrayList()
        // Two coin buttons whose tap handlers pass the product ids coins_50 and coins_100, the
        // same ids updateItemUI uses to find prices.
        for(i in 0..1){
            CoinButton(requireContext()).also {
                it.id = View.generateViewId()
                if(i == 0) it.coinImage.setImageDrawable(ResourcesCompat.getDrawable(it.resources, R.drawable.coins_50, it.context.theme))
                else it.coinImage.setImageDrawable(ResourcesCompat.getDrawable(it.resources, R.drawable.coins_100, it.context.theme))
                // The product id is chosen from the loop index when the click happens, so button 0
                // always buys coins_50 and button 1 coins_100.
                it.setOnClickListener {
                    doIfPageActive {
                        itemButtonTapped(if(i == 0) "coins_50" else "coins_100")
                    }
                }
                itemButtons.add(it)
            }.also {
                contentBLayout.addView(it)
            }
        }

        // do constraint setting
        cSet = ConstraintSet().apply { clone(contentBLayout) }

        // Links upgrade, invite and the first coin button into one vertical chain from parent top
        // to parent bottom, with a 10dp gap before the invite button and before the coin row.
        cSet.connect(upgradeToProButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        cSet.connect(upgradeToProButton.id, ConstraintSet.BOTTOM, inviteButton.id, ConstraintSet.TOP, margin)
        cSet.connect(inviteButton.id, ConstraintSet.TOP, upgradeToProButton.id, ConstraintSet.BOTTOM)
        cSet.connect(inviteButton.id, ConstraintSet.BOTTOM, itemButtons[0].id, ConstraintSet.TOP, margin)

        for(i in 0..1){
            cSet.setHorizontalChainStyle(itemButtons[i].id, ConstraintSet.CHAIN_PACKED)
            when(i){
                0 -> {
                    cSet.connect(itemButtons[i].id, ConstraintSet.TOP, inviteButton.id, ConstraintSet.BOTTOM)
                    cSet.connect(itemButtons[i].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

                    // Button 0's right side goes to button 1's left and button 1's left goes to
                    // button 0's right; this two-way link forms a horizontal chain that, packed,
                    // centres the pair with a 10dp gap.
                    cSet.connect(itemButtons[i].id, ConstraintSet.RIGHT, itemButtons[i+1].id, ConstraintSet.LEFT, margin)
                    cSet.connect(itemButtons[i].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                }
                1 -> {
                    // Button 1 only aligns its top with button 0, so it stays out of the vertical
                    // chain and sits in the same row.
                    cSet.connect(itemButtons[i].id, ConstraintSet.TOP, itemButtons[i-1].id, ConstraintSet.TOP)

                    cSet.connect(itemButtons[i].id, ConstraintSet.LEFT, itemButtons[i-1].id, ConstraintSet.RIGHT)
                    cSet.connect(itemButtons[i].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                }
                else -> {
                    cSet.connect(itemButtons[i].id, ConstraintSet.TOP, itemButtons[i-1].id, ConstraintSet.TOP)

                    cSet.connect(itemButtons[i].id, ConstraintSet.LEFT, itemButtons[i-1].id, ConstraintSet.RIGHT)
                    cSet.connect(itemButtons[i].id, ConstraintSet.RIGHT, itemButtons[i+1].id, ConstraintSet.LEFT, margin)
                }
            }
        }

        // Chain style takes effect on a chain's head view, which here is upgradeToProButton for
        // the vertical chain.
        cSet.setVerticalChainStyle(upgradeToProButton.id, ConstraintSet.CHAIN_PACKED)
        cSet.setVerticalChainStyle(inviteButton.id, ConstraintSet.CHAIN_PACKED)
        cSet.setVerticalChainStyle(itemButtons[0].id, ConstraintSet.CHAIN_PACKED)

        cSet.applyTo(contentBLayout)

        // Sets the first state before the observers below take over; with no product details yet,
        // updateItemUI disables the coin buttons and starts a billing connection.
        checkIfNeedShowUpgradeButton()
        updateItemUI()
        // A true value shows the spinner; false or null removes it.
        viewModel.showProcessingMask.observe(viewLifecycleOwner){
            if(it == true){ showSpinner() } else { removeSpinner() }
        }

        // Zero or negative counts are skipped here; checkIfNeedShowUpgradeButton also treats 0 as
        // hidden.
        viewModel.freeCoinsForNewPro.observe(viewLifecycleOwner){
            if(it > 0){
                checkIfNeedShowUpgradeButton()
            }
        }
        //cover the page with the block view while purchases are blocked
        AppVars.blockAdrPurchase.observe(viewLifecycleOwner) {
            // The null check keeps repeated true emissions from stacking a second overlay.
            if (it == true && blockPurchaseView == null) {
                blockPurchaseView = BlockPurchaseView(requireContext())
                    .also { view ->
                        view.layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
                        view.id = View.generateViewId()
                    }
                mainLayout.addView(blockPurchaseView)

                ConstraintSet().also { set ->
                    set.clone(mainLayout)

                    // The overlay spans from the nav bar's bottom to the parent bottom, so the nav
                    // bar and its close button stay usable.
                    set.connect(blockPurchaseView!!.id, ConstraintSet.TOP, navBar.id, ConstraintSet.BOTTOM)
                    set.connect(blockPurchaseView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                }.applyTo(mainLayout)
            } else if(it == false && !ZLDevice.isInvalidDevice && blockPurchaseView != null){
                // Clearing the field lets a later true emission add a new overlay.
                mainLayout.removeView(blockPurchaseView)
                blockPurchaseView = null
            }
        }

        //ask the server how many free coins a new pro user gets
        if(LCUser.currentUser() != null && viewModel.showGetFreeCoins){
            // Asks the cloud function with an empty parameter map, only for a logged-in user when
            // showGetFreeCoins is set.
            LCCloud.callFunctionInBackground<Any>("freeCoinsForNewPro", LinkedHashMap<String, Any>()).subscribe(object : Observer<Any> {
                override fun onSubscribe(disposable: Disposable) {

                }
                override fun onNext(result: Any) {
                    // Only an Int result is used; any other result type is ignored and the count
                    // keeps its previous value.
                    val coinNum = (result as? Int)
                    if(coinNum != null) {
                        zlPrint("freeCoinsForNewPro: $coinNum")
                        viewModel.freeCoinsForNewPro.value = coinNum
                    }
                }

                // Errors are ignored, leaving the current free coin count and button state as they
                // were.
                override fun onError(error: Throwable) {

                }

                override fun onComplete() {

                }

            })
        }

        //broadcast receiver for receiving in app purchase sku
        mMessageReceiver = object: BroadcastReceiver() {
            // An SKU-list broadcast refreshes prices and enabled state; a purchase- or
            // restore-finished broadcast hides the spinner started by itemButtonTapped.
            override fun onReceive(context: Context, intent: Intent) {
                if(intent.action == IntentActionName.InAppSkuListFetched.text) {
                    updateItemUI()
                } else if (listOf(IntentActionName.PurchaseProcessFinishedBroadcast.text,
                        IntentActionName.RestoreProcessFinishedBroadcast.text).contains(intent.action)) {
                    viewModel.showProcessingMask.value = false
                }
            }
        }
        // set broadcast for purchase
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver,
            IntentFilter(IntentActionName.PurchaseProcessFinishedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        // One receiver is registered once per action; unregisterReceiver in onDestroyView removes
        // it for every filter at once.
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver,
            IntentFilter(IntentActionName.RestoreProcessFinishedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver,
            IntentFilter(IntentActionName.InAppSkuListFetched.text), ContextCompat.RECEIVER_NOT_EXPORTED)

        // Same overlay as the blockAdrPurchase observer, added here when the device is flagged
        // invalid; the null check stops a second overlay if the observer already added one.
        if(ZLDevice.isInvalidDevice && blockPurchaseView == null){
            blockPurchaseView = BlockPurchaseView(requireContext())
                .also { view ->
                    view.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
                    view.id = View.generateViewId()
                }
            mainLayout.addView(blockPurchaseView)

            ConstraintSet().also { set ->
                set.clone(mainLayout)

                set.connect(blockPurchaseView!!.id, ConstraintSet.TOP, navBar.id, ConstraintSet.BOTTOM)
                set.connect(blockPurchaseView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }.applyTo(mainLayout)
        }

        //continue to adjust space for insets if already received insets
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    /**
     * Unregisters the receiver so broadcasts no longer reach views that have been destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mMessageReceiver?.also {
            requireContext().unregisterReceiver(it)
        }
    }

    /**
     * show the upgrade button only for a logged in user who has not received the free coins for going pro yet,
     * otherwise hide the button
     * */
    private fun checkIfNeedShowUpgradeButton() {
        // For a logged-in user, this refreshes the label with the current count, decides
        // visibility and returns; without a user the button is always hidden.
        LCUser.currentUser()?.also {
            upgradeToProButton.buttonText = getString(R.string.getXFreeCoins, viewModel.freeCoinsForNewPro.value!!).uppercase()
            // Example: no initFreeCoinsForPro field on the user, showGetFreeCoins true and a count
            // of 100 gives VISIBLE; the same user with a count of 0 gives GONE.
            upgradeToProButton.visibility = if(it.get("initFreeCoinsForPro") == null && viewModel.showGetFreeCoins &&
                viewModel.freeCoinsForNewPro.value!! != 0){
                    View.VISIBLE
                } else {
                    View.GONE
                }
            return
        }
        upgradeToProButton.visibility = View.GONE
    }

    /**
     * Enables the coin buttons and sets their prices only when details were fetched and the
     * billing client is ready; otherwise it disables them and asks billManager to connect.
     */
    private fun updateItemUI(){
        if(billManager.fetchedInAppProductDetailsList.isNotEmpty() && billManager.billingClient.isReady) {
            itemButtons.forEach { it.isEnabled = true }
            // Each price is set on its own; if coins_100 is missing from the list, button 1 stays
            // enabled but keeps its old price text.
            billManager.fetchedInAppProductDetailsList.find { it.productId == "coins_50" }?.also {
                itemButtons[0].price.text = billManager.getInAppProductPrice(it)
            }
            billManager.fetchedInAppProductDetailsList.find { it.productId == "coins_100" }?.also {
                itemButtons[1].price.text = billManager.getInAppProductPrice(it)
            }
        } else {
            itemButtons.forEach { it.isEnabled = false }
            //try to start connection if it is not ready
            billManager.startConnection()
        }
    }

    /**
     * Shows the processing mask, refreshes the cloud user, then either starts the billing flow or
     * shows a toast and clears the mask.
     */
    private fun itemButtonTapped(productId: String){
        viewModel.showProcessingMask.value = true
        refreshLCUser({
            // A fragment with no context or activity is no longer attached, so only the mask is
            // cleared and no purchase starts.
            WeakReference(this).get()?.also { fragment ->
                if (fragment.context == null || fragment.activity == null) {
                    fragment.viewModel.showProcessingMask.value = false
                } else {
                    val details = billManager.fetchedInAppProductDetailsList.find { it.productId == productId }
                    // The device check runs before the product lookup result is used, so a flagged
                    // device never reaches buyProduct.
                    if (isBadDevice()) {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.badDeviceForPurchase)
                        fragment.viewModel.showProcessingMask.value = false
                    } else if (details != null) {
                        // On this path the mask stays on; the receiver clears it when the
                        // purchase-finished broadcast arrives.
                        billManager.buyProduct(details, fragment.requireActivity())
                    } else {
                        // No matching product details means the store data was not fetched, so the
                        // user is told the store cannot be reached.
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotConnectToGooglePlay)
                        fragment.viewModel.showProcessingMask.value = false
                    }
                }
            }
        }, { success ->
            WeakReference(this).get()?.also { fragment ->
                if (!success) {
                    // The second callback gets a success flag; on failure it shows a server toast,
                    // and in either case it clears the mask.
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotConnectToDartsmindServer)
                }
                fragment.viewModel.showProcessingMask.value = false
            }
        })
    }

    /**
     * Pads the layouts for system insets; onViewCreated calls it once with ZLDevice.winInsets and
     * later updates arrive through this override.
     */
    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        //set up main layout padding
        when (ZLDevice.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // The bottom inset is applied only when it is at least AppVars.dotNavH; for
                // example, a bottom inset of 0 leaves the content unpadded.
                if(insets.bottom >= AppVars.dotNavH)
                    contentLayout.setPadding(0, 0, 0, insets.bottom)
                else
                    contentLayout.setPadding(0, 0, 0, 0)
                // The side insets go to the outer edges only: left padding on section A and right
                // padding on section B.
                sectionA.setPadding(ZLDevice.uiInsetL, 0, 0, 0)
                sectionB.setPadding(0, 0, ZLDevice.uiInsetR, 0)
            }
            else -> {
                contentLayout.setPadding(0, 0, 0, 0)
                // In portrait only section B, the lower section, gets bottom padding, so its
                // buttons stay clear of the bottom inset while its background still fills that
                // area.
                sectionB.setPadding(0, 0, 0, insets.bottom)
            }
        }
    }
}
