package com.obvodor.dartsmind

import android.graphics.Typeface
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
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import androidx.lifecycle.Observer
import app.nav.DeleteAccountCallback
import app.nav.MainViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

/**
 * Screen for deleting the signed-in account: after the password check the account's data and the
 * user itself are deleted, and the app logs out.
 */
class DeleteAccountFragment : ZLEmptyNavFragment() {

    val viewModel: MainViewModel by viewModels()

    companion object {
        // The games whose legs have been cleared in the running account deletion or stats reset;
        // AccountDeletionHelper starts it afresh and finishes when it holds every game.
        var clearedGames:ArrayList<GameName> = ArrayList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar.setTitle(getString(R.string.deleteAccount))
        navBar.setBackgroundColor(ZLColor.navBarColor)

        // With no current user or no username, only the nav bar is shown and none of the observers
        // below are registered.
        val user = LCUser.currentUser() ?: return
        val userText = user.username ?: return

        val desTextV = TextView(requireContext()).apply {
            // Width 0 lets the left and right constraints set the width, which is capped at 600dp
            // further down.
            this.layoutParams = ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.id = View.generateViewId()
            this.setTextColor(ZLColor.blackSoft)
            this.setTypeface(null, Typeface.BOLD)
            this.setFixedFontSize(16f)
            this.gravity = Gravity.LEFT
            this.text = "⚠️ " + context.getString(R.string.deleteAccountReminder, userText)
        }
        contentLayout.addView(desTextV)

        val btnView =  ZLButton(requireContext()).apply {
            this.layoutParams = ViewGroup.LayoutParams(dpToPxS(200), this.recommendedH)
            this.id = View.generateViewId()
            this.buttonText = "⚠️ " + getString(R.string.deleteAccount).uppercase()
            this.textView.setPadding(dpToPxS(20) ,0, dpToPxS(20), 0)
            this.bgColor = ZLColor.redSoft
            this.setOnClickListener(::delete)
        }
        contentLayout.addView(btnView)

        val set = ConstraintSet()
        set.clone(contentLayout)
        set.connect(desTextV.id, TOP, PARENT_ID, TOP)
        set.connect(desTextV.id, LEFT, PARENT_ID, LEFT, dpToPxS(20))
        set.connect(desTextV.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(20))
        set.connect(desTextV.id, BOTTOM, PARENT_ID, BOTTOM)
        set.constrainMaxWidth(desTextV.id, dpToPxS(600))
        // A bias of 0.32 places the text about a third of the way down between its top and bottom
        // constraints, rather than centred.
        set.setVerticalBias(desTextV.id, 0.32f)
        set.connect(btnView.id, LEFT, PARENT_ID, LEFT)
        set.connect(btnView.id, RIGHT, PARENT_ID, RIGHT)
        set.connect(btnView.id, TOP, desTextV.id, BOTTOM, dpToPxS(28))
        set.applyTo(contentLayout)

        // The password dialog, the login spinner and the deletion spinner are driven by the view
        // model, so they come back when the view is rebuilt.
        viewModel.uiFlag.observe(viewLifecycleOwner, Observer(DeleteAccountCallback(this, 0)))
        viewModel.loading.observe(viewLifecycleOwner, Observer(DeleteAccountCallback(this, 1)))
        viewModel.completed.observe(viewLifecycleOwner, Observer(DeleteAccountCallback(this, 2)))
    }

    /**
     * Asks for the password (DeleteAccountCallback 0); the password is checked by logging in
     * again, and only then AccountDeletionHelper deletes the account.
     */
    private fun delete(v: View) {
        doIfPageActive {
            viewModel.uiFlag.value = UIFlagInfo(UIFlag.DeleteAccountDialog)
        }
    }

    /**
     * Back is ignored once deletion is confirmed or done, so the observers' own navigation is not
     * overridden.
     */
    override fun popBackIfCan() {
        if (viewModel.loading.value == true || viewModel.completed.value == true) return
        findNavController().popBackStack()
    }

}
