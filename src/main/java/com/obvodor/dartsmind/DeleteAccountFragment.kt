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
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import app.nav.MainViewModel

/**
 * Screen for deleting the signed-in account. After deletion it switches to the most recently
 * stored other account if there is one; otherwise it pops back past the profile screen.
 */
class DeleteAccountFragment : ZLEmptyNavFragment() {

    val viewModel: MainViewModel by viewModels()

    companion object {
        // Shared by every instance of this fragment. The last entry is the account switched to
        // after a deletion, and that entry is then removed from the list.
        var recentAccounts:ArrayList<LCUser> = ArrayList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar.setTitle(getString(R.string.deleteAccount))
        navBar.setBackgroundColor(ZLColor.NavBarColor)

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
            this.setButtonText("⚠️ " + getString(R.string.deleteAccount).uppercase())
            this.textView.setPadding(dpToPxS(20) ,0, dpToPxS(20), 0)
            this.setBgColor(ZLColor.redSoft)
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

        viewModel.gameLazy.value.observe(viewLifecycleOwner) {
            if (it) {
                popBackIfCan()
            }
        }

        // firstLiveData is set to true only by the confirm dialog in delete(). Observing with
        // viewLifecycleOwner detaches this when the view is destroyed.
        viewModel.firstLiveData.value.observe(viewLifecycleOwner){ confirmed ->
            if (confirmed)
                deleteAccount()
        }

        // Once deletion is reported, this leaves the game, clears the host flag and resets the
        // local score before switching user.
        viewModel.secondLiveData.value.observe(viewLifecycleOwner) { deleted ->
            if (deleted) {
                AoufangfangUtil.userLeaveGame {
                }
                AppVars.asAoufangfangHost = false
                // re-login with others

                resetLocalUserScore()

                val lastUser = recentAccounts.lastOrNull()
                if (lastUser != null) {
                    LCUser.changeCurrentUser(lastUser, true).subscribe(object : Observer<LCUser?> {
                        override fun onSubscribe(disposable: Disposable) {}
                        override fun onNext(u:LCUser) {
                            // change successful.
                            logRecentUsers()
                            recentAccounts.remove(u) // remove it

                            // The 120 ms delay defers these back-stack checks. If the accounts
                            // screen lies underneath, it is popped, then the profile screen is
                            // popped if it is next; otherwise the profile screen is opened.
                            mAppHandler.postDelayed({
                                // Labels are compared as integers with view ids. A missing label
                                // becomes "null", which toIntOrNull turns into null, so it never
                                // matches.
                                val accountFragment = findNavController().previousBackStackEntry?.destination?.label.toString().toIntOrNull()
                                if (accountFragment == R.id.ac_layout) {
                                    findNavController().popBackStack()

                                    val profileFragment = findNavController().previousBackStackEntry?.destination?.label.toString().toIntOrNull()
                                    if (profileFragment == R.id.profile_layout) {
                                        findNavController().popBackStack()
                                    } else {
                                        findNavController().navigate(R.id.fragToProfile)
                                    }

                                } else {
                                    val profileFragment = findNavController().previousBackStackEntry?.destination?.label.toString().toIntOrNull()
                                    if (profileFragment == R.id.profile_layout) {
                                        findNavController().popBackStack()
                                    }
                                }
                            }, 120)


                            AoufangfangDialog(requireView(), getString(R.string.deleteAccountOK)).show()
                        }
                        override fun onError(e: Throwable) {
                            AoufangfangDialog(requireView(), getString(R.string.deleteAccountErr)).show()
                        }

                        override fun onComplete() {}
                    })
                } else {
                    // With no other account stored, this pops up to and including the profile
                    // screen.
                    findNavController().popBackStack(R.id.profile_layout, true)
                }
            }

        }
    }

    /**
     * Runs only after the user confirms. It purges stored user info without auto sign-in, then
     * pops past the profile screen and resets guest info. With no current user, dismissing the
     * error dialog pops back once.
     */
    private fun deleteAccount() {
        val user = LCUser.currentUser()
        if (user != null) {
            AutoLoginUtil.purgeUserInfoNoAutoSignIn()
            // delete successful
            AoufangfangDialog(requireView(), getString(R.string.deleteAccountOK)).show()
            findNavController().popBackStack(R.id.profile_layout, true)
            UserInfoUtil.resetGuestInfo()
        } else {
            // delete fail
            AoufangfangDialog(requireView(), getString(R.string.deleteAccountErr), {
                findNavController().popBackStack()
            }).show()
        }
    }

    /**
     * Guests cannot delete an account and are offered the login screen instead. For everyone else,
     * the confirm action sets firstLiveData, whose observer calls deleteAccount().
     */
    private fun delete(v: View) {
        if (UserInfoUtil.isGuest) {
            AoufangfangDialog(requireContext(),
                title = getString(R.string.profileGuestAuthTile),
                info = getString(R.string.profileGuestAuthMessage)
            ).show(getString(R.string.goLoginTile),
                getString(R.string.cancelAutoTitle),
                positiveAction = {
                    findNavController().navigate(R.id.fragToAccounts)
                },
                negativeAction = {})
            return
        }

        AoufangfangDialog(requireContext(),
            getString(R.string.deleteAccountTitle),
            getString(R.string.deleteAccountConfirm),
            getString(R.string.delete),
            getString(R.string.cancelTile),
            positiveAction = {
                viewModel.firstLiveData.value.value = true
            },
            negativeAction = {}
        ).show()
    }

    /**
     * Back is ignored once deletion is confirmed or done, so the observers' own navigation is not
     * overridden.
     */
    override fun popBackIfCan() {
        if (viewModel.firstLiveData.value.value == true || viewModel.secondLiveData.value.value == true) return
        findNavController().popBackStack()
    }

}
