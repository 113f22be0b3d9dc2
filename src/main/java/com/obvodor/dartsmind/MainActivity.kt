/*
 * Builds the app's only activity in code and ties app-wide state to it. onCreate places mainBox,
 * which holds the navigation container, and the PreferenceView drawer in a DrawerLayout. It then
 * finds or creates the NavHostFragment, subscribes to the AppVars flags and registers a receiver;
 * onDestroy undoes the receiver, the dialog and the global references. Dialogs go through
 * showDialog or setDialog so that currentDialog and AppVars.currentDialogName stay in step.
 */
package com.obvodor.dartsmind

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import app.nav.DrawerStateListener
import app.nav.FragmentBroadcastReceiver
import app.nav.MainActivityCallbacks
import app.nav.MainActivityObserver
import app.nav.NavDestinationListener
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.friends.FunctionDispatcher
import com.obvodor.dartsmind.views.PreferenceView
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLDevice
import kotlin.math.min

/**
 * The tag is rebuilt on each onCreate from the running count, so the third creation in a process
 * gets "mainActivity3" and tags tell recreated instances apart.
 */
var mainActivityTag: String? = null
var mainActivityCreatedAmount = 0
var activityMainBox: ConstraintLayout? = null

/**
 * Set in onCreate and cleared in onDestroy only while it still points at that instance, since a
 * recreated activity may already have replaced it.
 */
@SuppressLint("StaticFieldLeak")
var mainActivity: MainActivity? = null

/**
 * The one activity: a drawer (the preference panel) over mainBox, which holds the navigation host.
 * The views are built in code; the graph is res/navigation/main_navigation.xml.
 */
class MainActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var mainLayout: ConstraintLayout   // window root; the language spinner covers it
    lateinit var drawerLayout: DrawerLayout
    lateinit var mainBox: ConstraintLayout      // content under the drawer; toasts and the floating circle go here
    lateinit var preferenceView: PreferenceView
    var navHostFragment: NavHostFragment? = null
    var drawerState = DrawerLayout.STATE_IDLE

    var permissionLauncher: ActivityResultLauncher<String>? = null
    lateinit var photoPickLauncher: ActivityResultLauncher<Intent>

    // the dialog shown through showDialog/setDialog, null when none is shown
    var currentDialog: AlertDialog? = null
    private var broadcastReceiver: FragmentBroadcastReceiver? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageManager.updateLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainActivityCreatedAmount++
        mainActivityTag = "mainActivity$mainActivityCreatedAmount"
        MyApp.mainActivity = this
        mainActivity = this
        // Content draws behind the system bars; the insets listener set on mainLayout below
        // receives the insets instead.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // The askers re-check the permission when they next need it, so the result needs no handling.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
        // Both launchers are registered in onCreate because registerForActivityResult has to be
        // called before the activity reaches the started state.
        photoPickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallbacks(this))

        mainLayout = ConstraintLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            id = View.generateViewId()
            setBackgroundColor(Color.BLACK)
        }
        drawerLayout = DrawerLayout(this).apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            id = View.generateViewId()
        }
        mainBox = ConstraintLayout(this).apply {
            // With no gravity in its layout params, mainBox is treated by DrawerLayout as the
            // content view, while the START gravity on the preference view makes that view the
            // drawer.
            layoutParams = DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            id = View.generateViewId()
        }
        activityMainBox = mainBox
        val fragmentContainer = FragmentContainerView(this).apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            // A fixed resource id, unlike the generated ids above, lets findFragmentById below
            // find the NavHostFragment that the fragment manager restored after recreation, so a
            // new host is created only the first time.
            id = R.id.nav_host_fragment
        }
        mainBox.addView(fragmentContainer)
        preferenceView = PreferenceView(this).apply {
            layoutParams = DrawerLayout.LayoutParams(drawerWidth(), MATCH_PARENT, GravityCompat.START)
        }
        preferenceView.navLambda = { id, bundle -> FunctionDispatcher(this, 10)(id, bundle) }
        // DrawerLayout expects its content child first and the drawer after it, so this order
        // matters.
        drawerLayout.addView(mainBox)
        drawerLayout.addView(preferenceView)
        drawerLayout.addDrawerListener(DrawerStateListener(this))
        mainLayout.addView(drawerLayout)
        setContentView(mainLayout)
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, MainActivityCallbacks(this))

        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
            ?: NavHostFragment.create(R.xml.main_navigation).also {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_host_fragment, it)
                    .setPrimaryNavigationFragment(it)
                    .commitNow()
            }
        navHostFragment = host
        host.navController.addOnDestinationChangedListener(NavDestinationListener(this))

        // Each observation is bound to this activity's lifecycle; LiveData hands a newly started
        // observer the latest value, so a flag set before a recreation is delivered again.
        AppVars.permissionUIFlagInfo.observe(this, Observer(MainActivityObserver(this, 0)))
        AppVars.globalUIFlagInfo.observe(this, Observer(MainActivityObserver(this, 1)))
        AppVars.popToHomePageFlag.observe(this, Observer(MainActivityObserver(this, 2)))
        AppVars.forceUpdateAppFlag.observe(this, Observer(MainActivityObserver(this, 3)))
        AppVars.languageUpdatingStatusFlag.observe(this, Observer(MainActivityObserver(this, 4)))
        AppVars.toastInfoFlag.observe(this, Observer(MainActivityObserver(this, 5)))
        AppVars.actionToastInfoFlag.observe(this, Observer(MainActivityObserver(this, 6)))

        broadcastReceiver = FragmentBroadcastReceiver(this, 1)
        val filter = IntentFilter().apply {
            addAction(IntentActionName.ShowFloatingCircleBroadcast.text)
            addAction(IntentActionName.ToJoinGameFragmentBroadcast.text)
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the receiver is
        // registered once per onCreate and released in onDestroy.
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        broadcastReceiver?.let { unregisterReceiver(it) }
        broadcastReceiver = null
        dismissDialog()
        if (mainActivity === this) {
            mainActivity = null
            activityMainBox = null
        }
        super.onDestroy()
    }

    fun getCurrentDestinationId(): Int? = navHostFragment?.navController?.currentDestination?.id

    // the view behind blurred pages
    fun getRootLayout(): ViewGroup = mainBox

    // the drawer is at most 360dp wide and leaves a strip of the screen visible
    private fun drawerWidth(): Int =
        min((ZLDevice.shortSide * 0.82f).toInt(), dpToPxS(360)) + ZLDevice.uiInsetL

    /**
     * Uses 82% of the short side, capped at 360dp, plus the left inset. A 1080 px short side gives
     * 885; if 360dp is 1080 px the cap does not bite, so the width is 885 plus uiInsetL. Params
     * are reassigned only on a change, and reassigning them is what triggers a new layout.
     */
    fun updateDrawerWidth() {
        val width = drawerWidth()
        val params = preferenceView.layoutParams
        if (params.width != width) {
            params.width = width
            preferenceView.layoutParams = params
        }
    }

    fun openDrawer(animate: Boolean) {
        drawerLayout.openDrawer(GravityCompat.START, animate)
    }

    /**
     * Shows dialog and records it as the current one; AppVars.currentDialogName holds name until
     * the dialog goes away.
     */
    fun showDialog(dialog: AlertDialog, name: String) {
        setDialog(dialog)
        AppVars.currentDialogName.value = name
        dialog.show()
    }

    // records a dialog its caller shows itself
    fun setDialog(dialog: AlertDialog) {
        currentDialog = dialog
        // A dialog keeps one dismiss listener, so this replaces any listener the caller set
        // before.
        dialog.setOnDismissListener {
            // The identity check keeps an older dialog, dismissed after a newer one was recorded,
            // from clearing the newer record.
            if (currentDialog === dialog) {
                currentDialog = null
                AppVars.currentDialogName.value = null
            }
        }
    }

    /**
     * Clears the record even when no dialog is recorded; the dismiss listener may still run
     * afterwards, but it then finds currentDialog no longer pointing at its dialog and does
     * nothing.
     */
    fun dismissDialog() {
        currentDialog?.dismiss()
        currentDialog = null
        AppVars.currentDialogName.value = null
    }

    fun openStoreReview() {
        DartsApp.launchAppStore(this)
    }

    fun rateTheApp() {
        drawerLayout.closeDrawer(GravityCompat.START, true)
        DartsApp.launchAppStore(this)
    }
}
