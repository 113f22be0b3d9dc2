/*
 * Mirrors drawer events into app state: opening and closing set AppVars.isDrawerOpened to true or
 * false, and each state change stores the new state on the activity before calling its
 * updateDrawerWidth. Slide progress is ignored.
 */
package app.nav

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.zlPrint

class DrawerStateListener(private val activity: MainActivity) : DrawerLayout.DrawerListener {
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) = Unit
    override fun onDrawerOpened(drawerView: View) {
        zlPrint("onDrawerOpened")
        AppVars.isDrawerOpened.value = true
    }

    override fun onDrawerClosed(drawerView: View) {
        zlPrint("onDrawerClosed")
        AppVars.isDrawerOpened.value = false
    }

    override fun onDrawerStateChanged(newState: Int) {
        zlPrint("onDrawerStateChanged")
        activity.drawerState = newState
        activity.updateDrawerWidth()
    }
}
