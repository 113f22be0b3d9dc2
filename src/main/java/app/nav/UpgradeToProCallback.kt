/*
 * Handles asynchronous results for the upgrade screen, with one behaviour per callbackId set at
 * construction, and casts the untyped data to the type that id expects. Ids 0 and 1 take a Boolean
 * success flag, show a connection-error toast on failure and hide the processing mask. Id 2 adds
 * or removes a spinner overlay inside purchaseSection, which is found again by processingMaskTag.
 * Id 3 rewrites the second feature label with a product prefix. Any other id adds or removes a
 * BlockPurchaseView that spans from below the nav bar to the bottom of mainLayout.
 */
package app.nav

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.UpgradeToProFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.views.BlockPurchaseView
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import java.lang.ref.WeakReference

class UpgradeToProCallback(val fragment: UpgradeToProFragment, val callbackId: Int) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        when (callbackId) {
            0 -> {
                // `as Boolean` throws if data is null or not a Boolean, so callers of ids 0 and 1
                // must pass a non-null Boolean.
                val ret = data as Boolean

                WeakReference(fragment).get()?.run {
                    if (!ret) {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotConnectToDartsmindServer)
                    }
                    // The mask is cleared on both success and failure.
                    viewModel.showProcessingMask.value = false
                }
            }

            1 -> {
                val ret = data as Boolean
                WeakReference(fragment).get()?.run {
                    if (!ret) {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotConnectToDartsmindServer)
                    }
                    viewModel.showProcessingMask.value = false
                }
            }

            2 -> {

                // The cast binds before ==, so a null data value counts as false and takes the
                // removal branch.
                val show = data as Boolean? == true
                if (show) {
                    fragment.run {
                        // A height of 0 lets the top and bottom constraints set below stretch the
                        // mask from skuSection's bottom to purchaseSection's bottom.
                        val layoutParams0 = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)

                        val processingMask = ConstraintLayout(fragment.requireContext()).apply {
                            layoutParams = layoutParams0
                            // A generated id is needed so that ConstraintSet can refer to the new
                            // view.
                            id = View.generateViewId()
                            // The tag lets the hide branch find this view later without the
                            // fragment keeping a reference to it.
                            tag = processingMaskTag
                            setBackgroundColor(ZLColor.grayLight)
                            preventTouchPenetrate(this)
                            fragment.purchaseSection.addView(this)
                        }

                        ConstraintSet().run {
                            // clone runs after addView so that the set already contains the mask;
                            // applyTo then writes the two new connections back.
                            clone(fragment.purchaseSection)
                            connect(processingMask.id, ConstraintSet.TOP, fragment.skuSection.id, ConstraintSet.BOTTOM)
                            connect(processingMask.id, ConstraintSet.BOTTOM, fragment.purchaseSection.id, ConstraintSet.BOTTOM)
                            applyTo(fragment.purchaseSection)
                        }

                        processingMask.showSpinner(null, ZLColor.grayLight, ZLColor.graySoft)
                    }
                } else {
                    (fragment.purchaseSection.findViewWithTag<View>(fragment.processingMaskTag) as ConstraintLayout?)?.let {
                        fragment.purchaseSection.removeView(it)
                    }
                }
            }

            3 -> {
                // If the prefix is null or showGetFreeCoins is false, the label is left unchanged.
                val productPrefix = data as String?

                if (productPrefix != null && fragment.viewModel.showGetFreeCoins) {
                    // For example, a prefix P gives "2. " followed by the
                    // newSubscribersWillGetXFreeCoins text formatted with P.
                    fragment.featureLabels[1].text = "2. ".plus(fragment.getString(R.string.newSubscribersWillGetXFreeCoins, productPrefix))
                }
            }

            else -> {
                // The three-way Boolean? matters here: true adds the block, false may remove it
                // and null does nothing.
                val ret = data as Boolean?
                if (ret == true) {
                    // This guard keeps repeated true results from adding a second block view.
                    if (fragment.blockPurchaseView == null) {
                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            0
                        ).apply params@{
                            fragment.blockPurchaseView = BlockPurchaseView(fragment.requireContext()).apply {
                                // this@params names the LayoutParams, because a plain this inside
                                // the inner apply is the BlockPurchaseView.
                                layoutParams = this@params
                                id = View.generateViewId()
                            }
                        }
                        fragment.mainLayout.addView(fragment.blockPurchaseView)
                        ConstraintSet().run {
                            clone(fragment.mainLayout)
                            // The !! holds because the view was either present already or assigned
                            // just above.
                            fragment.blockPurchaseView!!.let {
                                connect(
                                    it.id,
                                    ConstraintSet.TOP,
                                    fragment.navBar.id,
                                    ConstraintSet.BOTTOM
                                )
                                connect(
                                    it.id,
                                    ConstraintSet.BOTTOM,
                                    ConstraintSet.PARENT_ID,
                                    ConstraintSet.BOTTOM
                                )
                            }
                            applyTo(fragment.mainLayout)
                        }
                    }

                } else if (ret == false && !ZLDevice.isInvalidDevice && fragment.blockPurchaseView != null) {
                    fragment.mainLayout.removeView(fragment.blockPurchaseView)
                    // Resetting to null lets a later true result add a fresh view.
                    fragment.blockPurchaseView = null
                }
            }
        }
    }
}
