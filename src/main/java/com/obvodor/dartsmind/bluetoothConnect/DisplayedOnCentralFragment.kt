/*
 * Shows a full-screen notice that this device is connected to a central player, with an OK button
 * that raises a shared "return to home" flag. The player's name comes from the fragment's
 * "playerName" argument. It reaches a view model through a factory and is read once, when the
 * reminder text is built. The nav bar is hidden and a dimmed background image sits behind
 * everything. The reminder text and the button form a packed vertical chain centred in
 * contentLayout.
 */
package com.obvodor.dartsmind.bluetoothConnect

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setMainFont

class DisplayedOnCentralFragment : ZLEmptyNavFragment() {

    /**
     * viewModels creates the view model lazily, so this factory runs only on the first access to
     * viewModel (here, while building the reminder text); the "playerName" argument must exist by
     * then or the !! throws.
     */
    private val viewModel by viewModels<DisplayedOnCentralViewModel> {
        val playerName = arguments?.getString("playerName")

        DisplayedOnCentralViewModelFactory(playerName!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainLayout.setBackgroundColor(ZLColor.blackDeep)
        navBar.setBackgroundColor(Color.TRANSPARENT)
        // INVISIBLE hides the bar but, unlike GONE, keeps its layout space.
        navBar.visibility = View.INVISIBLE

        extendContentToTop()
        contentLayout.setBackgroundColor(ZLColor.grayLight.withAlpha(0.25f))


        val bgImage = ImageView(requireContext()).apply {
            // -1 is MATCH_PARENT, so the image fills mainLayout, and CENTER_CROP keeps the image's
            // aspect ratio while cropping whatever overflows.
            layoutParams = ViewGroup.LayoutParams(-1, -1)
            id = View.generateViewId()
            alpha = 0.4f
            setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.blurbg, requireContext().theme))
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Inserted first so it stays behind all other views
        mainLayout.addView(bgImage, 0)





        val reminderText = TextView(requireContext()).apply {
            // Width 0 means match-constraint inside a ConstraintLayout, which lets the percent
            // width set below take effect; -2 is WRAP_CONTENT height.
            layoutParams = ViewGroup.LayoutParams(0, -2)
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setMainFont(20f)
            // The string resource is formatted with the central player's name held by the view
            // model.
            text = context.getString(R.string.connectedToCentralReminder, viewModel.centralPlayerName)
        }
        contentLayout.addView(reminderText)




        val backBtn = ZLButton(requireContext(), ZLButtonSize.Action, navRatio).apply {
            layoutParams = ViewGroup.LayoutParams(-2, recommendedH)
            id = View.generateViewId()
            bgColor = ZLColor.blackDeep
            textView.text = getString(R.string.btn_ok).uppercase()
            textView.maxLines = 1
            textView.setPadding(60.dpToPxS(), 1.dpToPxS(), 60.dpToPxS(), 0)

            setOnClickListener {
                // The button only sets the shared flag to true; this fragment performs no
                // navigation of its own.
                AppVars.popToHomePageFlag.value = true
            }
        }

        contentLayout.addView(backBtn)



        // clone copies the current state of the views already in contentLayout, so both views must
        // be added and given generated ids before this point.
        val cSet = ConstraintSet()
        cSet.clone(contentLayout)

        cSet.connect(reminderText.id, LEFT, PARENT_ID, LEFT)
        cSet.connect(reminderText.id, RIGHT, PARENT_ID, RIGHT)
        cSet.connect(reminderText.id, TOP, PARENT_ID, TOP)
        // The text and the button connect to each other in both directions, forming a vertical
        // chain; CHAIN_PACKED keeps them together and centred vertically, 10dp apart, with a 10dp
        // margin under the button.
        cSet.connect(reminderText.id, BOTTOM, backBtn.id, TOP, 10.dpToPxS())
        // The text takes 88% of the parent's width, for example 880px of a 1000px-wide layout.
        cSet.constrainPercentWidth(reminderText.id, 0.88f)
        cSet.setVerticalChainStyle(reminderText.id, ConstraintSet.CHAIN_PACKED)


        cSet.connect(backBtn.id, LEFT, PARENT_ID, LEFT)
        cSet.connect(backBtn.id, RIGHT, PARENT_ID, RIGHT)
        cSet.connect(backBtn.id, TOP, reminderText.id, BOTTOM)
        cSet.connect(backBtn.id, BOTTOM, PARENT_ID, BOTTOM, 10.dpToPxS())
        cSet.setVerticalChainStyle(backBtn.id, ConstraintSet.CHAIN_PACKED)


        cSet.applyTo(contentLayout)

    }
}
