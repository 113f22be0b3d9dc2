/*
 * Updates the profile settings fragment when app broadcasts arrive, matching the intent action: it
 * clears the UI flag, refreshes single settings rows, or reloads the email or account type, and
 * ignores unmatched actions.
 */
package app.nav

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.leancloud.LCUser
import com.obvodor.dartsmind.ProfileSettingsFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName

class ProfileBroadcastReceiver(val profileFragment: ProfileSettingsFragment): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == IntentActionName.ChangePhotoSheetDialogRemovedBroadcast.text) profileFragment.viewModel.uiFlagInfo.value = null
        else if (intent.action == IntentActionName.AvatarImageDataUpdatedBroadcast.text) {
            // Only a photo change for the signed-in user refreshes the profile-photo row; a
            // missing playerId extra or another player's id is ignored.
            intent.getStringExtra("playerId")?.let {
                if (it == LCUser.currentUser()?.objectId) (profileFragment.recyclerView.adapter as? SettingsAdapter)?.refreshItem(profileFragment.getString(R.string.profilePhoto))
            }
        }
        else if (intent.action == IntentActionName.EmailChangedBroadcast.text) profileFragment.updateEmail()
        else if (intent.action == IntentActionName.UsernameChangedBroadcast.text) profileFragment.context?.let {
            (profileFragment.recyclerView.adapter as? SettingsAdapter)?.refreshItem(profileFragment.getString(R.string.username))
        }
        else if (intent.action == IntentActionName.ProActivatedBroadcast.text) profileFragment.updateAccountType()
        else if (intent.action == IntentActionName.ShouldSetAsBasicBroadcast.text) profileFragment.updateAccountType()
    }
}
