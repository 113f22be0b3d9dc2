/*
 * Shows a full-screen notice asking the user to update the app, with a single button that calls
 * DartsApp.launchAppStore. The nav bar is hidden and popBackIfCan is overridden to do nothing, so
 * this screen is never popped from its own code. The text and button are built in code and placed
 * with a ConstraintSet on the base fragment's contentLayout.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setMainFont

class ForceUpdateAppFragment : ZLEmptyNavFragment() {
    /**
     * Left empty so that a back request never removes this screen.
     */
    override fun popBackIfCan() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar.visibility = View.GONE

        val desTextV = TextView(requireContext()).apply {
            // A width of 0 inside a ConstraintLayout means match constraints, so the text fills
            // the space between the 40dp left and right margins set below.
            this.layoutParams = ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.id = View.generateViewId()
            this.setTextColor(ZLColor.blackSoft)
            this.setMainFont(20f)
            this.gravity = Gravity.CENTER
            this.text = this.context.getString(R.string.forceUpdateTips)
        }
        contentLayout.addView(desTextV)

        val btnView =  ZLButton(requireContext()).apply {
            this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.recommendedH)
            this.id = View.generateViewId()
            this.textView.text = getString(R.string.btn_updateApp).uppercase()
            this.setOnClickListener {

                DartsApp.launchAppStore(requireContext())

            }
        }
        contentLayout.addView(btnView)

        val set = ConstraintSet()
        set.clone(contentLayout)
        set.connect(desTextV.id, TOP, PARENT_ID, TOP)
        set.connect(desTextV.id, LEFT, PARENT_ID, LEFT, dpToPxS(40))
        set.connect(desTextV.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(40))
        // Tied to both the top and the bottom, the text is centred vertically in the height minus
        // the 50dp bottom margin, which puts it 25dp above true centre.
        set.connect(desTextV.id, BOTTOM, PARENT_ID, BOTTOM, dpToPxS(50))

        // The button wraps its text and is centred between the same 40dp side margins, 10dp under
        // the text.
        set.connect(btnView.id, LEFT, PARENT_ID, LEFT, dpToPxS(40))
        set.connect(btnView.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(40))
        set.connect(btnView.id, TOP, desTextV.id, BOTTOM, dpToPxS(10))
        set.applyTo(contentLayout)
    }

}
