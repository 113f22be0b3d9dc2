/*
 * Builds, entirely in code, the screen that sells the yearly Pro subscription: a scrolling list of
 * numbered features with images, a purchase area with the plan, its price and a subscribe button,
 * and a footer with legal text and terms, privacy and restore links. onViewCreated creates every
 * view and wires it with ConstraintSets, stacking the list above the purchase area in portrait and
 * placing them side by side in landscape. It then observes three LiveData sources, registers one
 * broadcast receiver under four intent filters and calls refreshPurchaseState, which reads
 * billManager's fetched products to fill in the price and enable the buttons. onResume restyles
 * the device-compatibility notice from ZLDevice.dvAbilityCode, and window insets are applied as
 * padding at the end of onViewCreated and again whenever they change. Taps and observer callbacks
 * go to UpgradeToProClickListener and UpgradeToProCallback with an integer code.
 */
package com.obvodor.dartsmind

import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import com.android.billingclient.api.ProductDetails
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.addTopLine
import com.obvodor.dartsmind.appSupport.billManager
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.views.BlockPurchaseView
import com.obvodor.dartsmind.zlSupport.DVAbilityCode
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setMainFont
import app.nav.FragmentBroadcastReceiver
import app.nav.FreeCoinsViewModel
import app.nav.LambdaObserver
import app.nav.UpgradeToProCallback
import app.nav.UpgradeToProClickListener

class UpgradeToProFragment: ZLEmptyNavFragment() {
    companion object {
        var proPromoCount = 0
    }
    /**
     * Content of the scrolling feature list. It holds every feature label, image, dvReminder and
     * the footer, and it receives the left UI inset in landscape.
     */
    lateinit var sectionA: ConstraintLayout
    /**
     * Assigned only while the Darts Vision entry is built in onViewCreated, and restyled in every
     * onResume. onResume relies on onViewCreated having run first, which the fragment lifecycle
     * provides.
     */
    lateinit var dvReminder: TextView
    /**
     * Fixed area that holds alreadyProLabel and purchaseSection on the same four parent edges, so
     * the two overlap. refreshPurchaseState makes only one of them visible.
     */
    lateinit var sectionB: ConstraintLayout
    lateinit var alreadyProLabel: TextView
    lateinit var purchaseSection: ConstraintLayout
    /**
     * Line above the plan box that shows either the connection error or the device-compatibility
     * message, chosen in refreshPurchaseState.
     */
    lateinit var purchaseReminder: TextView
    lateinit var skuSection: ConstraintLayout
    lateinit var actionButton: ZLButton
    lateinit var restoreButton: TextView
    lateinit var priceLabel: TextView
    /**
     * Created at most once, and only when ZLDevice.isInvalidDevice is true. It is then laid over
     * everything below the nav bar.
     */
    var blockPurchaseView: BlockPurchaseView? = null
    /**
     * The matched "dartsmind_pro_yearly" product. While it is null, the subscribe and restore
     * buttons stay disabled.
     */
    var selectedProductDetails: ProductDetails? = null
    /**
     * A single receiver instance, registered under four intent filters in onViewCreated and
     * unregistered in onDestroyView.
     */
    var proBroadcastReceiver: FragmentBroadcastReceiver? = null
    /**
     * Filled in the same order as stringIdList, so index i of featureLabels, imageList and
     * stringIdList always refers to the same feature.
     */
    var featureLabels = ArrayList<TextView>()
    val processingMaskTag = "processingMaskTag"
    /**
     * Fragment-scoped view model. Its showGetFreeCoins flag decides whether the free-coins entry
     * is inserted into the feature list.
     */
    val viewModel: FreeCoinsViewModel by viewModels()

    /**
     * Shows the "Pro activated" label or the purchase area, based on
     * FreeCoinsViewModel.isPurchaseAllowed(). When it returns false, the purchase section and restore
     * button are hidden and nothing else is updated. When it returns true, the yearly product is
     * looked up and the subscribe and restore buttons are enabled only if it is found.
     */
    fun refreshPurchaseState() {
        // alreadyProLabel gets the inverse visibility of purchaseSection and restoreButton, so
        // exactly one of the label and the purchase area is shown.
        alreadyProLabel.visibility = if (FreeCoinsViewModel.isPurchaseAllowed()) { View.GONE } else { View.VISIBLE }
        purchaseSection.visibility =  if (!FreeCoinsViewModel.isPurchaseAllowed()) { View.GONE } else { View.VISIBLE }
        restoreButton.visibility =  if (!FreeCoinsViewModel.isPurchaseAllowed()) { View.GONE } else { View.VISIBLE }
        if (!FreeCoinsViewModel.isPurchaseAllowed()) {
            return
        }
        // With no fetched subscription details, or a billing client that is not ready, the
        // selection is cleared and a new connection is started. The screen then shows the
        // connection error until a later call finds the product.
        if (billManager.fetchedSubProductDetailsList.isEmpty() ||
            !billManager.billingClient.isReady
        ) {
            selectedProductDetails = null
            billManager.startConnection()
        } else {
            // Walks the whole list, so if several entries carried the yearly id, the last one
            // would win. If none matches, selectedProductDetails keeps whatever it held before
            // this call, and priceLabel keeps its current text.
            billManager.fetchedSubProductDetailsList.forEach {
                if (it.productId == "dartsmind_pro_yearly") {
                    selectedProductDetails = it
                    priceLabel.text = billManager.getSubNormalPrice(it)
                }
            }
        }
        purchaseSection.visibility =  View.VISIBLE
        // A null selection means neither branch above produced a product. Both buttons are
        // disabled and the price falls back to the "$" placeholder that onViewCreated set.
        if (selectedProductDetails == null) {
            actionButton.isEnabled = false
            restoreButton.isEnabled = false
            purchaseReminder.background = null
            purchaseReminder.text = getString(R.string.cannotConnectToGooglePlay)
            purchaseReminder.setTextColor(ZLColor.redSoft)
            priceLabel.text = "$"
        } else {
            actionButton.isEnabled = true
            restoreButton.isEnabled = true
            // With a product available, the reminder depends on the device's Darts Vision ability:
            // plain dark text for OK, and a red tappable banner for the other two cases.
            if (ZLDevice.dvAbilityCode == DVAbilityCode.OK) {
                purchaseReminder.background = null
                purchaseReminder.text = getString(R.string.paymentDescriptionShort)
                // The warning branches below pad the view by 4dp at the sides and 8dp at top and
                // bottom. Resetting to zero stops an OK state from keeping that banner padding.
                purchaseReminder.setPadding(0,0,0,0)
                purchaseReminder.setTextColor(ZLColor.blackSoft)
            } else if (ZLDevice.dvAbilityCode == DVAbilityCode.ShouldCheckInferenceTime){
                purchaseReminder.background = createRippleDrawable(ZLColor.redSoft, null, dpToPxS(6))
                purchaseReminder.text = "\u26a0\ufe0f ${getString(R.string.dvOnlyRunOnCompatibleDevices)}"
                purchaseReminder.setPadding(dpToPxS(4),dpToPxS(8),dpToPxS(4),dpToPxS(8))
                purchaseReminder.setTextColor(Color.WHITE)
                purchaseReminder.setOnClickListener(UpgradeToProClickListener(this, 7))
            } else {
                purchaseReminder.background = createRippleDrawable(ZLColor.redSoft, null, dpToPxS(6))
                purchaseReminder.text = "\u26a0\ufe0f ${getString(R.string.dvNotCompatibleWithTheDevice)}\n${getString(R.string.tapToLearnMore)}"
                purchaseReminder.setPadding(dpToPxS(4),dpToPxS(8),dpToPxS(4),dpToPxS(8))
                purchaseReminder.setTextColor(Color.WHITE)
                purchaseReminder.setOnClickListener(UpgradeToProClickListener(this, 1))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The receiver was registered with this context under four filters. A single
        // unregisterReceiver call removes all of those registrations, pairing each view creation
        // with one removal.
        proBroadcastReceiver?.let {
            this.requireContext().unregisterReceiver(it)
        }
    }
    override fun onResume() {
        super.onResume()
        // Recomputed on every resume, so the notice follows the current value of
        // ZLDevice.dvAbilityCode.
        if (ZLDevice.dvAbilityCode == DVAbilityCode.OK) {
            dvReminder.background = null
            // Disabled in the compatible state, so the green text takes no taps; the two warning
            // branches re-enable it.
            dvReminder.isEnabled = false
            dvReminder.setPadding(dpToPxS(2),dpToPxS(2),dpToPxS(2),dpToPxS(4))
            dvReminder.text = getString(R.string.dvCompatibleWithTheDevice)
            dvReminder.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            dvReminder.setTextColor(ZLColor.greenSoft)

        }
        else if (ZLDevice.dvAbilityCode == DVAbilityCode.ShouldCheckInferenceTime){
            dvReminder.background = createRippleDrawable(ZLColor.redSoft, null, dpToPxS(6))
            dvReminder.isEnabled = true
            dvReminder.setPadding(dpToPxS(4),dpToPxS(8),dpToPxS(4),dpToPxS(8))
            dvReminder.text = "\u26a0\ufe0f ${getString(R.string.dvOnlyRunOnCompatibleDevices)}"
            dvReminder.gravity = Gravity.CENTER
            dvReminder.setTextColor(Color.WHITE)
            dvReminder.setOnClickListener(UpgradeToProClickListener(this, 0))
        } else {
            dvReminder.background = createRippleDrawable(ZLColor.redSoft, null, dpToPxS(6))
            dvReminder.isEnabled = true
            dvReminder.setPadding(dpToPxS(4),dpToPxS(8),dpToPxS(4),dpToPxS(8))
            dvReminder.text = "\u26a0\ufe0f ${getString(R.string.dvNotCompatibleWithTheDevice)}\n${getString(R.string.tapToLearnMore)}"
            dvReminder.gravity = Gravity.CENTER
            dvReminder.setTextColor(Color.WHITE)
            dvReminder.setOnClickListener(UpgradeToProClickListener(this, 2))
        }
        // maxLines is set to one more than the line count countLines reports for the chosen text.
        // For example, if countLines returns 2 for the incompatible message, maxLines becomes 3.
        dvReminder.maxLines = countLines(dvReminder.text.toString()) + 1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mainLayout, navBar and contentLayout come from ZLEmptyNavFragment. Here they are
        // restyled with a gray background, a cross icon on the left button and the subscribe
        // title.
        mainLayout.setBackgroundColor(ZLColor.grayLight)
        navBar.leftBarButton.iconImage.setImageDrawable(ResourcesCompat.getDrawable(navBar.resources, R.drawable.ic_cross, requireActivity().theme))
        navBar.setTitle(getString(R.string.subscribeToPro))
        navBar.setBackgroundColor(ZLColor.navBarColor)

        // In portrait the list is full width, and its MATCH_CONSTRAINT height spans from the
        // parent top to sectionB. In landscape its width is MATCH_CONSTRAINT so that
        // constrainPercentWidth below can size it, and its height fills the parent.
        val featuresScrollView = ZLScrollView(requireContext()).apply {
            layoutParams = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConstraintSet.MATCH_CONSTRAINT)
            } else {
                ConstraintLayout.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            id = View.generateViewId()
            // Fill-viewport stretches sectionA to at least the visible height when the feature
            // list is shorter than the screen.
            isFillViewport = true
            isScrollbarFadingEnabled = false
            setBackgroundColor(Color.WHITE)

        }.also {
            sectionA = ConstraintLayout(requireContext()).also { constraintLayout ->
                ViewHelpers.setupLayoutSize(constraintLayout, ViewGroup.LayoutParams.MATCH_PARENT, ConstraintSet.WRAP_CONTENT)
            }
            it.addView(sectionA)
        }
        contentLayout.addView(featuresScrollView)



        // sectionB wraps its content height. In landscape its width is MATCH_CONSTRAINT, so it
        // fills the space between the list and the parent's right edge. The top divider is drawn
        // only in portrait, where sectionB sits under the list.
        sectionB = ConstraintLayout(requireContext()).apply {
            layoutParams  = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConstraintSet.WRAP_CONTENT)
            } else {
                ConstraintLayout.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.WRAP_CONTENT)
            }
            id = View.generateViewId()
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.addTopLine(ZLColor.graySoft, 1)
            }
        }
        contentLayout.addView(sectionB)
        // The set is cloned from contentLayout after both children are added, so their ids are
        // already in it. applyTo then replaces their layout params with these constraints.
        ConstraintSet().apply {
            clone(contentLayout)
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                connect(featuresScrollView.id, LEFT, PARENT_ID, LEFT)
                connect(featuresScrollView.id, RIGHT, PARENT_ID, RIGHT)
                connect(featuresScrollView.id, TOP, PARENT_ID, TOP)
                connect(featuresScrollView.id, BOTTOM, sectionB.id, TOP)

                connect(sectionB.id, BOTTOM, PARENT_ID, BOTTOM)
            } else {
                connect(featuresScrollView.id, LEFT, PARENT_ID, LEFT)
                // Percent width needs the MATCH_CONSTRAINT width set above. For example, on an
                // 800px wide contentLayout the list gets 440px and sectionB gets the remaining
                // 360px.
                constrainPercentWidth(featuresScrollView.id, 0.55f)
                connect(sectionB.id, LEFT, featuresScrollView.id, RIGHT)
                connect(sectionB.id, RIGHT, PARENT_ID, RIGHT)
                connect(sectionB.id, TOP, PARENT_ID, TOP)
                connect(sectionB.id, BOTTOM, PARENT_ID, BOTTOM)
            }
            applyTo(contentLayout)
        }

        // Fixed at 60dp high and centered in sectionB by the four parent constraints set below.
        alreadyProLabel = TextView(requireContext()).also { textView ->
            textView.layoutParams = ViewGroup.LayoutParams(ConstraintSet.WRAP_CONTENT, dpToPxS(60))
            textView.id = View.generateViewId()
            textView.setMainFont(textSize =  16f)
            textView.setTextColor(ZLColor.greenSoft)
            textView.text = getString(R.string.proIsActivated).uppercase()
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.maxLines = 1
        }
        sectionB.addView(alreadyProLabel)

        purchaseSection = ConstraintLayout(requireContext()).also { section ->
            section.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConstraintSet.WRAP_CONTENT)
            section.id = View.generateViewId()
            section.clipChildren = true
            section.clipToOutline = true
        }
        sectionB.addView(purchaseSection)

        // Both children are pinned to all four edges of sectionB, so they overlap in one spot.
        // Showing one of them is left to refreshPurchaseState.
        ConstraintSet().apply {
          clone(sectionB)
          connect(alreadyProLabel.id, LEFT, PARENT_ID, LEFT)
          connect(alreadyProLabel.id, RIGHT, PARENT_ID, RIGHT)
          connect(alreadyProLabel.id, TOP, PARENT_ID, TOP)
          connect(alreadyProLabel.id, BOTTOM, PARENT_ID, BOTTOM)

          connect(purchaseSection.id, LEFT, PARENT_ID, LEFT)
          connect(purchaseSection.id, RIGHT, PARENT_ID, RIGHT)
          connect(purchaseSection.id, TOP, PARENT_ID, TOP)
          connect(purchaseSection.id, BOTTOM, PARENT_ID, BOTTOM)

          applyTo(sectionB)
        }

        // Starts with the connection error text, which refreshPurchaseState replaces. Its
        // MATCH_CONSTRAINT width is later tied to actionButton's left and right edges.
        purchaseReminder = TextView(requireContext()).also { textView ->
            textView.layoutParams = ViewGroup.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.WRAP_CONTENT)
            textView.id = View.generateViewId()
            textView.gravity = Gravity.CENTER
            textView.setMainFont(textSize =  16f, bold = true)
            textView.setTextColor(ZLColor.redSoft)
            textView.text = getString(R.string.cannotConnectToGooglePlay)
        }
        purchaseSection.addView(purchaseReminder)
        // The plan box is 68dp high, white, with 6dp rounded corners and a 3dp green border.
        skuSection = ConstraintLayout(requireContext()).also { constraintLayout ->
            constraintLayout.layoutParams = ViewGroup.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, dpToPxS(68))
            constraintLayout.id = View.generateViewId()
            constraintLayout.background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = dpToPxS(6).toFloat()
                setStroke(dpToPxS(3), ZLColor.greenSoft)
            }
        }
        purchaseSection.addView(skuSection)

        val planName = TextView(requireContext()).also { textView ->
            textView.layoutParams = ViewGroup.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.WRAP_CONTENT)
            textView.id = View.generateViewId()
            textView.setTextColor(ZLColor.blackSoft)
            textView.setMainFont(textSize = 20f)
            // The plan name is the uppercased brand name followed by the localized word for yearly
            // in parentheses.
            textView.text = "${"Dartsmind Pro".uppercase()}  (${getString(R.string.yearly).uppercase()})"
            textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        skuSection.addView(planName)

        priceLabel = TextView(requireContext()).also { textView ->
            textView.layoutParams = ViewGroup.LayoutParams(ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT)
            textView.id = View.generateViewId()
            textView.setTextColor(ZLColor.blackSoft)
            textView.setMainFont(textSize = 28f)
            textView.gravity = Gravity.CENTER
            // "$" is a placeholder until refreshPurchaseState writes the price from
            // billManager.getSubNormalPrice.
            textView.text = "$"
        }
        skuSection.addView(priceLabel)

        val billedAnnuallyLabel = TextView(requireContext()).also { textView ->
            textView.layoutParams = ViewGroup.LayoutParams(ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT)
            textView.id = View.generateViewId()
            textView.setTextColor(ZLColor.graySoft)
            textView.setMainFont(textSize = 16f)
            textView.text = "(${getString(R.string.billedAnnually).uppercase()})"
            textView.gravity = Gravity.CENTER
        }
        // The set returned by addViewWithEmptyConstraints is re-cloned from skuSection, so all
        // three labels are in it before the new connections are added.
        ViewHelpers.addViewWithEmptyConstraints(skuSection, billedAnnuallyLabel).apply {
            clone(skuSection)
            // planName and priceLabel
            connect(planName.id, LEFT, skuSection.id, LEFT, dpToPxS(14))
            connect(planName.id, RIGHT, skuSection.id, RIGHT, dpToPxS(14))
            connect(planName.id, TOP, skuSection.id, TOP, dpToPxS(7))
            connect(priceLabel.id, LEFT, skuSection.id, LEFT, dpToPxS(15))
            // A negative 1dp margin pulls the price slightly up against the plan name.
            connect(priceLabel.id, TOP, planName.id, BOTTOM,  -dpToPxS(1))
            // texts on priceLabel
            connect(billedAnnuallyLabel.id, LEFT, priceLabel.id, RIGHT,  dpToPxS(16))
            connect(billedAnnuallyLabel.id, TOP, priceLabel.id, TOP)
            connect(billedAnnuallyLabel.id, BOTTOM, priceLabel.id, BOTTOM)
            applyTo(skuSection)
        }

        // Height comes from the button's recommendedH. The button starts disabled, and
        // refreshPurchaseState enables it only when a product is selected.
        actionButton = ZLButton(requireContext(), ZLButtonSize.Action).apply {
            layoutParams = ViewGroup.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, recommendedH)
            id = View.generateViewId()
            bgColor = ZLColor.greenSoft
            textView.text = getString(R.string.subscribe).uppercase()
            setOnClickListener(UpgradeToProClickListener(this@UpgradeToProFragment, 3))
            isEnabled = false
        }
        purchaseSection.addView(actionButton)

        // Vertical chain inside purchaseSection: the reminder sits 6dp from the top, the plan box
        // 6dp below it, and the button 6dp below the box and 12dp above the bottom. The reminder's
        // width follows the button, which is inset 12dp from both sides.
        ConstraintSet().apply {
            clone(purchaseSection)
            connect(purchaseReminder.id, TOP, PARENT_ID, TOP, dpToPxS(6))
            connect(purchaseReminder.id, LEFT, actionButton.id, LEFT)
            connect(purchaseReminder.id, RIGHT, actionButton.id, RIGHT)
            connect(skuSection.id, TOP, purchaseReminder.id, BOTTOM, dpToPxS(6))
            connect(skuSection.id, LEFT, PARENT_ID, LEFT, dpToPxS(12))
            connect(skuSection.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(12))
            connect(skuSection.id, BOTTOM, actionButton.id, TOP, dpToPxS(6))
            connect(actionButton.id, LEFT, PARENT_ID, LEFT, dpToPxS(12))
            connect(actionButton.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(12))
            connect(actionButton.id, BOTTOM, PARENT_ID, BOTTOM, dpToPxS(12))
            applyTo(purchaseSection)
        }


        // Reset here so the list holds only the labels of the current view.
        featureLabels = ArrayList()
        val imageList = ArrayList<ImageView>()
        // stringIdList and imgIdlist are parallel: entry i's text and entry i's image describe the
        // same feature, so any change to one list must be made to the other.
        val stringIdList = mutableListOf(
            R.string.unlockDartsVision, R.string.unlockCaller, R.string.playWithDartBot,
            R.string.unlockAllSettings, R.string.unlockAllHistoriesAndStats,
            R.string.unlockAllLocalPlayers, R.string.showCheckoutGuideWhilePlaying
        )
        val imgIdlist = mutableListOf(
            R.drawable.pro_feature_dv, R.drawable.pro_feature_caller,
            R.drawable.pro_feature_dartbot, R.drawable.pro_feature_allsettings,
            R.drawable.pro_feature_allstats,
            R.drawable.pro_feature_allplayers, R.drawable.pro_feature_checkoutguide
        )
        // The free-coins entry is inserted at position 1 of both lists, right after Darts Vision.
        // This shifts the numbering: Caller becomes "3." instead of "2.", and the lists grow from
        // 7 to 8 entries.
        if (viewModel.showGetFreeCoins) {
            stringIdList.add(1, R.string.newSubscribersWillGetXFreeCoins)
            imgIdlist.add(1, R.drawable.pro_feature_video)
        }
        stringIdList.forEachIndexed { index, featureStringId ->
            val featureLabel = TextView(requireContext()).also { textView ->
                textView.layoutParams = ViewGroup.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.WRAP_CONTENT)
                textView.id = View.generateViewId()
                textView.setTextColor(ZLColor.blackSoft)
                textView.setMainFont(textSize = 18f)
                textView.gravity = Gravity.CENTER
                textView.text = "${index + 1}. ${getString(featureStringId)}"
            }
            featureLabels.add(featureLabel)
            sectionA.addView(featureLabel)
            // Only the Darts Vision and free-coins entries get a description, capped at 3 and 10
            // lines, placed 2dp up into the title's bottom edge. Every other entry gets null here.
            val descriptionLabel =
                if (featureStringId == R.string.unlockDartsVision ||
                    featureStringId == R.string.newSubscribersWillGetXFreeCoins) {
                TextView(context).also { textView ->
                    textView.layoutParams = ViewGroup.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.WRAP_CONTENT)
                    textView.id = View.generateViewId()
                    textView.setTextColor(ZLColor.blackSoft)
                    textView.setMainFont(textSize = 16f)
                    if (featureStringId == R.string.unlockDartsVision) {
                        textView.text = getString(R.string.dartsVisionDescription)
                        textView.maxLines = 3
                    } else if (featureStringId == R.string.newSubscribersWillGetXFreeCoins) {
                        // Joins three strings with single spaces into one paragraph.
                        textView.text = "${getString(R.string.coinsDescription)} ${getString(R.string.coinsDescriptionDetail_split)} ${getString(R.string.coinsDescriptionDetail2)}"
                        textView.maxLines = 10
                    }
                }.also {
                    ViewHelpers.addViewWithEmptyConstraints(sectionA, it).apply {
                        clone(sectionA)
                        connect(it.id, LEFT, sectionA.id, LEFT, dpToPxS(14))
                        connect(it.id, RIGHT, sectionA.id, RIGHT, dpToPxS(14))
                        connect(it.id, TOP, featureLabel.id, BOTTOM, -dpToPxS(2))
                        applyTo(sectionA)
                    }
                }
            } else { null }
            // Darts Vision is always index 0, so dvReminder is created on the first pass. It hangs
            // under that entry's description, which always exists for this entry, so the !! below
            // holds.
            if (featureStringId == R.string.unlockDartsVision) {
                dvReminder = TextView(requireContext()).also { textView ->
                    ViewHelpers.setupTextView(ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.WRAP_CONTENT, textView)
                    textView.setMainFont(textSize = 16f)
                }
                ViewHelpers.addViewWithEmptyConstraints(sectionA, dvReminder).apply {
                    clone(sectionA)
                    connect(dvReminder.id, LEFT, featureLabel.id, LEFT)
                    connect(dvReminder.id, RIGHT, featureLabel.id, RIGHT)
                    connect(dvReminder.id, TOP, descriptionLabel!!.id, BOTTOM)
                    applyTo(sectionA)
                }
            }
            // The image fills sectionA's width minus 12dp margins. Its height comes from the
            // dimension ratio set below.
            val imgView = ImageView(requireContext()).also { imgView ->
                imgView.layoutParams = ViewGroup.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.MATCH_CONSTRAINT)
                imgView.id = View.generateViewId()
                imgView.setImageDrawable(ResourcesCompat.getDrawable(imgView.resources, imgIdlist[index], requireContext().theme))
                imgView.background = GradientDrawable().apply {
                    setColor(ZLColor.grayLight)
                    cornerRadius = dpToPxS(6).toFloat()
                }
                imgView.scaleType = ImageView.ScaleType.CENTER_CROP
                imgView.clipToOutline = true
            }
            imageList.add(imgView)
            sectionA.addView(imgView)
            // Each title attaches below the previous entry's image, so entries must be built in
            // list order. The first title attaches 12dp below sectionA's top.
            ConstraintSet().apply {
                clone(sectionA)
                if (index == 0) {
                    connect(featureLabels[index].id, TOP, sectionA.id, TOP, dpToPxS(12))
                } else {
                    // leaves room below the first image for the subscriber-only notice
                    if (AppVars.isPermanentPro && stringIdList[index - 1] == R.string.unlockDartsVision){
                        // The notice below the Darts Vision image takes 68dp plus its 5dp margin,
                        // 73dp in all. A 97dp gap therefore leaves 24dp before this title, close
                        // to the normal 22dp gap.
                        connect(featureLabels[index].id, TOP, imageList[index - 1].id, BOTTOM, dpToPxS(97))
                    } else {
                        connect(featureLabels[index].id, TOP, imageList[index - 1].id, BOTTOM, dpToPxS(22))
                    }
                }
                connect(featureLabels[index].id, LEFT, sectionA.id, LEFT, dpToPxS(12))
                connect(featureLabels[index].id, RIGHT, sectionA.id, RIGHT, dpToPxS(12))
                // The image goes under the lowest view of its entry: the title when there is no
                // description, dvReminder for Darts Vision, and the description for free coins.
                if (descriptionLabel == null) {
                    connect(imageList[index].id, TOP, featureLabels[index].id, BOTTOM, dpToPxS(3))
                } else if (featureStringId == R.string.unlockDartsVision) {
                    connect(imageList[index].id, TOP, dvReminder.id, BOTTOM, dpToPxS(3))
                } else {
                    connect(imageList[index].id, TOP, descriptionLabel.id, BOTTOM, dpToPxS(3))
                }
                connect(imageList[index].id, LEFT, sectionA.id, LEFT, dpToPxS(12))
                connect(imageList[index].id, RIGHT, sectionA.id, RIGHT, dpToPxS(12))
                // The ratio is width to height, so the height is about 0.54 times the width. For
                // example, a 600px wide image is about 325px tall.
                setDimensionRatio(imageList[index].id, "1:0.54167")
                applyTo(sectionA)
            }
            // Shown only to permanent Pro users, 5dp below the Darts Vision image and as wide as
            // it. It is not added to imageList; the space for it comes from the larger gap above
            // the next title.
            if (AppVars.isPermanentPro && index == 0) {
                val textView = TextView(context).also { textView ->
                    textView.layoutParams = ViewGroup.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, dpToPxS(68))
                    textView.id = View.generateViewId()
                    textView.background = GradientDrawable().apply {
                        setColor(ZLColor.yellowSoft)
                        cornerRadius = dpToPxS(6).toFloat()
                        // The stroke width is 1 raw pixel, not converted from dp.
                        setStroke(1, ZLColor.yellowSoft.darker())
                    }
                    textView.setPadding(dpToPxS(12),0,dpToPxS(12),0)
                    textView.setTextColor(ZLColor.blackSoft)
                    textView.gravity = Gravity.CENTER_VERTICAL
                    textView.setMainFont(
                        textSize = 18f,
                        bold = true)
                    textView.text = getString(R.string.dvIsSubscriberOnly)
                }
                ViewHelpers.addViewWithEmptyConstraints(sectionA, textView).apply {
                    clone(sectionA)
                    connect(textView.id, LEFT, imgView.id, LEFT)
                    connect(textView.id, RIGHT, imgView.id, RIGHT)
                    connect(textView.id, TOP, imgView.id,
                        BOTTOM, dpToPxS(5)
                    )
                    applyTo(sectionA)
                }
            }
        }

        // The footer follows the last image, and its bottom is tied to sectionA's bottom. This
        // closes the vertical chain, so sectionA's wrapped height covers the whole list plus 35dp
        // above and below the footer. last() needs a non-empty list, and the list always has 7 or
        // 8 entries.
        val footerLayout = ConstraintLayout(requireContext())
        ViewHelpers.setupLayoutSize(footerLayout, ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.WRAP_CONTENT)
        sectionA.addView(footerLayout)
        ConstraintSet().apply {
            clone(sectionA)
            connect(footerLayout.id, TOP, imageList.last().id, BOTTOM, dpToPxS(35))
            connect(footerLayout.id, LEFT, PARENT_ID, LEFT, dpToPxS(18))
            connect(footerLayout.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(18))
            connect(footerLayout.id, BOTTOM, PARENT_ID, BOTTOM, dpToPxS(35))
            applyTo(sectionA)
        }

        // Full-width block of legal payment text, bounded by dark divider lines above and below.
        val legalLayout = ConstraintLayout(requireContext())
        ViewHelpers.setupLayoutSize(legalLayout, ViewGroup.LayoutParams.MATCH_PARENT, ConstraintSet.WRAP_CONTENT)
        legalLayout.addTopLine(ZLColor.grayDeep, 1)
        legalLayout.addBottomLine(ZLColor.grayDeep, 1)
        footerLayout.addView(legalLayout)
        TextView(requireContext()).also { textView ->
            textView.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            )
            textView.setPadding(0, dpToPxS(9), 0, dpToPxS(10))
            textView.id = View.generateViewId()
            textView.text = getString(R.string.paymentDescription)
            textView.setTextColor(ZLColor.grayDeep)
            textView.setFixedFontSize(textSize =  10f)
            legalLayout.addView(textView)
        }

        val termsHitArea = TextView(requireContext())
        ViewHelpers.setupTextView(ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT, termsHitArea)
        termsHitArea.setPadding(0, dpToPxS(6), 0, dpToPxS(6))
        termsHitArea.setMainFont(textSize =  12f)
        termsHitArea.text = getString(R.string.termsOfUse).uppercase()
        // The pressed entry comes first because a ColorStateList uses the first state set that
        // matches. The wild card matches every state, so placed first it would hide the pressed
        // color.
        termsHitArea.setTextColor(colorStateListOf(
            intArrayOf(android.R.attr.state_pressed) to ZLColor.blueSoft, // Pressed state
            StateSet.WILD_CARD to ZLColor.blackSoft // Default state
        ))
        termsHitArea.setOnClickListener(UpgradeToProClickListener(this, 4))
        footerLayout.addView(termsHitArea)


        val privacyHitArea = TextView(requireContext())
        ViewHelpers.setupTextView(ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT, privacyHitArea)
        privacyHitArea.setPadding(0, dpToPxS(6), 0, dpToPxS(6))
        privacyHitArea.setMainFont(textSize =  12f)
        privacyHitArea.text = getString(R.string.privacyPolicy).uppercase()
        privacyHitArea.setTextColor(colorStateListOf(
            intArrayOf(android.R.attr.state_pressed) to ZLColor.blueSoft, // Pressed state
            StateSet.WILD_CARD to ZLColor.blackSoft // Default state
        ))
        privacyHitArea.setOnClickListener(UpgradeToProClickListener(this, 5))
        footerLayout.addView(privacyHitArea)

        restoreButton = TextView(requireContext()).also { hitArea ->
            ViewHelpers.setupTextView(ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT, hitArea)
            hitArea.setPadding(0, dpToPxS(6), 0, dpToPxS(6))
            hitArea.setMainFont(textSize =  12f)
            hitArea.setTextColor(colorStateListOf(
                intArrayOf(android.R.attr.state_pressed) to ZLColor.blueSoft, // Pressed state
                StateSet.WILD_CARD to ZLColor.blackSoft // Default state
            ))
            hitArea.text = getString(R.string.restorePurchase).uppercase()
            hitArea.setOnClickListener(UpgradeToProClickListener(this, 6))
        }

        // Terms sits on the left, 2dp under the legal block, and privacy sits 20dp to its right.
        // Restore is pinned to the footer's right edge. All three share the terms link's top.
        ViewHelpers.addViewAndCloneConstraints(footerLayout, restoreButton, footerLayout).apply {
            connect(termsHitArea.id, LEFT, legalLayout.id, LEFT)
            connect(termsHitArea.id, TOP, legalLayout.id, BOTTOM, dpToPxS(2))
            connect(privacyHitArea.id, LEFT, termsHitArea.id, RIGHT, dpToPxS(20))
            connect(privacyHitArea.id, TOP, termsHitArea.id, TOP)
            connect(restoreButton.id, RIGHT, PARENT_ID, RIGHT)
            connect(restoreButton.id, TOP, termsHitArea.id, TOP)
            applyTo(footerLayout)
        }

        // Observed with viewLifecycleOwner, so these observers stop when the view is destroyed and
        // are added fresh for each new view.
        viewModel.showProcessingMask.observe(viewLifecycleOwner, LambdaObserver(4, UpgradeToProCallback(this, 2)))
        viewModel.inputLiveData.observe(viewLifecycleOwner, LambdaObserver(4, UpgradeToProCallback(this, 3)))
        AppVars.blockAdrPurchase.observe(viewLifecycleOwner, LambdaObserver(4, UpgradeToProCallback(this, 4)))

        // Create a BroadcastReceiver to handle messages
        proBroadcastReceiver = FragmentBroadcastReceiver(this, 3)

        // Register the receiver to listen for specific broadcasts
        ContextCompat.registerReceiver(requireContext(),
            proBroadcastReceiver,
            IntentFilter(IntentActionName.ProActivatedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Each registerReceiver call registers the same receiver instance under one more action.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(requireContext(),
            proBroadcastReceiver,
            IntentFilter(IntentActionName.PurchaseProcessFinishedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(requireContext(),
            proBroadcastReceiver,
            IntentFilter(IntentActionName.RestoreProcessFinishedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(requireContext(),
            proBroadcastReceiver,
            IntentFilter(IntentActionName.SubsSkuListFetched.text), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Runs only after all four registrations, since it may call billManager.startConnection.
        refreshPurchaseState()

        if (ZLDevice.isInvalidDevice) {
            // The null check keeps the overlay from being added a second time.
            if (blockPurchaseView == null) {
                BlockPurchaseView(requireContext()).also { videoContainer ->
                    videoContainer.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                    videoContainer.id = View.generateViewId()
                    this.blockPurchaseView = videoContainer
                    this.mainLayout.addView(videoContainer)
                    ConstraintSet().apply {
                        clone(mainLayout)
                        connect(videoContainer.id, TOP, navBar.id, BOTTOM)
                        connect(videoContainer.id, BOTTOM, PARENT_ID, BOTTOM)
                    }.applyTo(mainLayout)
                }
            }
        }
        // Applies the current insets once now; later changes arrive through the override below.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        // In landscape, the bottom inset pads contentLayout only when it is at least
        // AppVars.dotNavH. For example, an inset of 48 with dotNavH 40 pads by 48, while an inset
        // of 20 pads by 0. In both cases the left UI inset pads sectionA and the right UI inset
        // pads sectionB.
        when (ZLDevice.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                if (insets.bottom >= AppVars.dotNavH) {
                    contentLayout.setPadding(0, 0, 0, insets.bottom)
                    sectionA.setPadding(ZLDevice.uiInsetL, 0,0,0)
                    sectionB.setPadding(0,0,ZLDevice.uiInsetR,0)
                } else {
                    contentLayout.setPadding(0, 0, 0, 0)
                    sectionA.setPadding(ZLDevice.uiInsetL, 0,0,0)
                    sectionB.setPadding(0,0,ZLDevice.uiInsetR,0)
                }
            }
            else -> {
                // In portrait, only sectionB gets the bottom inset. It sits at the bottom, so the
                // list above keeps its size, and contentLayout's padding is reset to zero.
                contentLayout.setPadding(0, 0, 0, 0)
                sectionB.setPadding(0,0,0,insets.bottom)
            }
        }
    }
}
