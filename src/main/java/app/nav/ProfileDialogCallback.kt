package app.nav

import com.obvodor.dartsmind.ProfileSettingsFragment
import com.obvodor.dartsmind.R

/**
 * Called by the profile dialogs (kind 0 password, 1 username, 2 email) with true after a change
 * and false when cancelled. Either way the dialog's flag is cleared; after a change the row is
 * redrawn.
 */
class ProfileDialogCallback(private val fragment: ProfileSettingsFragment, private val kind: Int) : (Boolean) -> Unit {
    override fun invoke(changed: Boolean) {
        fragment.viewModel.uiFlagInfo.value = null
        if (!changed || fragment.context == null) return
        when (kind) {
            1 -> (fragment.recyclerView.adapter as? SettingsAdapter)?.refreshItem(fragment.getString(R.string.username))
            2 -> fragment.updateEmail()
            else -> {}
        }
    }
}
