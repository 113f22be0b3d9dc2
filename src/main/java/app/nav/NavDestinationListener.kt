/*
 * Reacts to each navigation change of the main activity: the drawer is unlocked only on the home
 * destination and locked closed everywhere else, reaching home without a pro account turns off
 * pro-only game settings, and the destination label is passed to zlPrint and stored as the
 * Crashlytics custom key "fragmentLabel".
 */
package app.nav

import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

class NavDestinationListener(private val activity: MainActivity) :
    NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {

        val drawerLayout = activity.drawerLayout
        if (destination.id == R.id.home_destination) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }

        if (destination.id == R.id.home_destination && !AppVars.isProAccount)
            GameSettings.disableProOnlySettings()

        val fragmentLabel = destination.label
        zlPrint("fragmentLabel: $fragmentLabel")
        // A null label is written as the text "null" by the string template.
        FirebaseCrashlytics.getInstance().setCustomKey("fragmentLabel", "$fragmentLabel")
    }
}
