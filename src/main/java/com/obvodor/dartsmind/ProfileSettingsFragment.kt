/*
 * Profile settings screen: a RecyclerView of rows from SettingsAdapter, plus a logout text button
 * in the nav bar. onItemTapped maps a row title either to a UIFlagInfo set on viewModel or to a
 * navigation action. Those flags are observed and handled by ProfileSettingsCallback. One
 * ProfileBroadcastReceiver is registered for six app-internal actions in onViewCreated and
 * unregistered in onDestroyView. onResume refreshes the account type and email rows. With no
 * logged-in LCUser, the view logs out and pops to root instead of building anything.
 */
package com.obvodor.dartsmind

import android.content.IntentFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.nav.ProfileAdapterHolder
import app.nav.ProfileBroadcastReceiver
import app.nav.ProfileSettingsCallback
import app.nav.ProfileSettingsToResetStatsDirections
import app.nav.SettingsAdapter
import app.nav.UiFlagViewModel
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.logoutAndPopToRoot
import com.obvodor.dartsmind.appSupport.refreshLCUser
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import java.util.Locale

class ProfileSettingsFragment : ZLEmptyNavFragment() {
   lateinit var recyclerView: RecyclerView
   /**
    * Nullable so onDestroyView can tell whether registration happened; it stays null when
    * onViewCreated returns early.
    */
   private var settingsReceiver: ProfileBroadcastReceiver? = null
   val viewModel: UiFlagViewModel by viewModels()

   /**
    * A tapped row, told by its title (SettingsAdapter.items): the dialogs and sheets go through
    * the UI flag, the other rows navigate.
    */
   fun onItemTapped(title: String) {
      // Without a logged-in user, every tap is ignored; userId only serves as the reset-stats
      // navigation argument.
      val userId = LCUser.currentUser()?.objectId ?: return
      // Titles are compared with localized strings, so they must match the adapter's titles
      // exactly. Any other title does nothing.
      when (title) {
         getString(R.string.profilePhoto) -> viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ChangePhotoSheetDialog, "selfGeneralId")
         getString(R.string.username) -> viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ChangeUsernameDialog)
         getString(R.string.email) -> viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.EditEmailSheetDialog)
         getString(R.string.password) -> viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.EditPasswordSheetDialog)
         getString(R.string.resetStats) -> findNavController().navigate(ProfileSettingsToResetStatsDirections(userId))
         getString(R.string.deleteAccount) -> findNavController().navigate(R.id.action_profileSettings_to_deleteAccount)
         getString(R.string.logout) -> viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ConfirmLogoutDialog)
      }
   }
   fun updateAccountType() {
      // Returns when the fragment is not attached, because requireContext would throw.
      if (context == null) return
      val item = requireContext().getString(R.string.accountType)
      (recyclerView.adapter as? SettingsAdapter)?.refreshItem(item)
   }

   fun updateEmail() {
      if (context == null) return
      val email = requireContext().getString(R.string.email)
      (recyclerView.adapter as? SettingsAdapter)?.refreshItem(email)
      // The row is refreshed at once, then again inside the callback given to refreshLCUser.
      refreshLCUser({
         (recyclerView.adapter as? SettingsAdapter)?.refreshItem(email)
      })
   }

   override fun onDestroyView() {
      super.onDestroyView()
      // One unregister call drops all six registrations of this receiver. Clearing the field stops
      // a second attempt.
      settingsReceiver?.let { requireContext().unregisterReceiver(it) }
      settingsReceiver = null
   }

   override fun onResume() {
      super.onResume()
      zlPrint("settings page onResume")
      // After the early logout return, recyclerView was never assigned, and reading it would
      // throw.
      if (!::recyclerView.isInitialized) return
      updateAccountType()
      updateEmail()
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      if (LCUser.currentUser() == null) {
         logoutAndPopToRoot()
         return
      }

      navBar.setTitle(requireContext().getString(R.string.profileSettings))
      navBar.setBackgroundColor(ZLColor.navBarColor)
      val logoutButton = requireContext().getString(R.string.logout)
      // Uppercased with Locale.ROOT so the label does not change with the device locale. A tap
      // logs out directly, while the logout row instead raises ConfirmLogoutDialog.
      val logoutDrawable = TextView(requireContext()).apply {
         text = logoutButton.uppercase(Locale.ROOT)
         setOnClickListener {
            logoutAndPopToRoot()
         }
      }
      navBar.setRightTextButton(logoutDrawable)
      recyclerView = RecyclerView(requireContext()).apply {
         layoutParams = ConstraintLayout.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
         )
         id = View.generateViewId()
         layoutManager = ZLLinearLayoutManager(requireContext())
         // No item animator, so rows updated through refreshItem redraw without change animations.
         itemAnimator = null
         val decoration = DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
         // The divider's intrinsic height of 1dp sets the line thickness, in graySoft at 60%
         // alpha.
         val dividerDrawable = GradientDrawable().apply {
            setColor(withAlpha(ZLColor.graySoft, 0.6f))
            setSize(0, dpToPx(1))
         }
         decoration.setDrawable(dividerDrawable)
         addItemDecoration(decoration)
         // Inside apply, context is the RecyclerView's own context.
         adapter = SettingsAdapter(context, ProfileAdapterHolder(this@ProfileSettingsFragment, this))
         contentLayout.addView(this)
      }
      // Flags raised by the rows (and by the dialogs they open) are shown by ProfileSettingsCallback.
      viewModel.uiFlagInfo.observe(viewLifecycleOwner, Observer(ProfileSettingsCallback(this, 1)))
      // The same receiver is registered once per action, each with its own filter.
      // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
      settingsReceiver = ProfileBroadcastReceiver(this)
      ContextCompat.registerReceiver(
         requireContext(),
         settingsReceiver,
         IntentFilter(IntentActionName.ChangePhotoSheetDialogRemovedBroadcast.text),
         ContextCompat.RECEIVER_NOT_EXPORTED
      )
      ContextCompat.registerReceiver(
         requireContext(),
         settingsReceiver,
         IntentFilter(IntentActionName.AvatarImageDataUpdatedBroadcast.text),
         ContextCompat.RECEIVER_NOT_EXPORTED
      )
      ContextCompat.registerReceiver(
         requireContext(),
         settingsReceiver,
         IntentFilter(IntentActionName.EmailChangedBroadcast.text),
         ContextCompat.RECEIVER_NOT_EXPORTED
      )
      ContextCompat.registerReceiver(
         requireContext(),
         settingsReceiver,
         IntentFilter(IntentActionName.UsernameChangedBroadcast.text),
         ContextCompat.RECEIVER_NOT_EXPORTED
      )
      ContextCompat.registerReceiver(
         requireContext(),
         settingsReceiver, IntentFilter(
            IntentActionName.ProActivatedBroadcast.text
         ), ContextCompat.RECEIVER_NOT_EXPORTED
      )
      ContextCompat.registerReceiver(
         requireContext(),
         settingsReceiver, IntentFilter(
            IntentActionName.ShouldSetAsBasicBroadcast.text
         ), ContextCompat.RECEIVER_NOT_EXPORTED
      )
   }
}
