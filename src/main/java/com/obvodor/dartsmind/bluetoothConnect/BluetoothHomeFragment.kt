/*
 * Runs the Bluetooth pairing screen, where the player either creates a game and collects nearby
 * players or joins someone else's game. Two BluetoothCircle views toggle the matching task on a
 * lazily built ZLBluetoothManager. Each tap, lifecycle event or Bluetooth state broadcast flows
 * into setupUI, which recomputes circle visibility, reminders, constraints and padding from the
 * circles' isSelected flags. The manager reports results back through the ZLBluetoothDelegate
 * callbacks, which lead either to the arena or to the displayed-on-central page. Selection state,
 * the discovered player list and pending dialogs live in BluetoothHomeViewModel, so they survive a
 * view rebuild.
 */
package com.obvodor.dartsmind.bluetoothConnect

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.setAvatar
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLHorizontalScrollView
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.setMainFont
import app.nav.BluetoothArenaDirections
import app.nav.DisplayedOnCentralNavDirections
import java.lang.ref.WeakReference

/**
 * Implements ZLBluetoothDelegate, so the manager it creates (held weakly through a WeakReference)
 * can call back with found players, a full lobby, or being shown on a central device.
 */
class BluetoothHomeFragment : ZLEmptyNavFragment(), ZLBluetoothDelegate {

    /**
     * Both circles are lateinit and assigned in onViewCreated. Every method that reads them,
     * including onPause and onResume, relies on the view having been built first.
     */
    private lateinit var createCircle: BluetoothCircle
    private lateinit var joinCircle: BluetoothCircle
    /**
     * Exists only while the create circle is selected. windowInsetsUpdated checks it for null to
     * decide the bottom padding, and didFindPlayer does nothing while it is null.
     */
    private var connectedPlayersView: ConnectedPlayersView? = null
    private var bluetoothIsNotOnLabel: TextView? = null
    private var topReminder: TextView? = null
    /**
     * Holds a vertical ZLScrollView in portrait and a ZLHorizontalScrollView otherwise, so the
     * circle layout can scroll along the axis in which the circles are laid out.
     */
    private lateinit var scrollView: ViewGroup
    private lateinit var scrollLayout: ConstraintLayout

    /**
     * Created only once the BLE permissions are granted, by whichever path first needs it. It is
     * cleared and set to null in onDestroyView, so a rebuilt view starts without one.
     */
    private var bluetoothManager: ZLBluetoothManager? = null

    /**
     * One receiver object serves three separately registered filters and tells them apart by the
     * intent action in onReceive.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    /**
     * The factory reads selfId and selfName from the fragment arguments. The !! makes a missing
     * argument throw the first time viewModel is touched.
     */
    private val viewModel: BluetoothHomeViewModel by viewModels {
        BluetoothHomeViewModelFactory(
            arguments?.getString("selfId")!!,
            arguments?.getString("selfName")!!
        )
    }

    /**
     * Scanning is allowed when no timestamps are recorded, or when the oldest one is more than 30
     * seconds old; otherwise only while fewer than 5 are recorded. For example, a first stamp at
     * 1000 s with the clock at 1020 s gives 20, not over 30, so 4 stamps allow a scan and 5 refuse
     * it. Timestamps are compared in whole seconds.
     */
    private fun canScanNow(): Boolean {
        val scanTimeStamps = AppVars.scanTimeStamps
        return if (scanTimeStamps.isEmpty()) {
            true
        } else {
            if ((System.currentTimeMillis() / 1000) - scanTimeStamps.first() > 30) {
                true
            } else {
                scanTimeStamps.size < 5
            }
        }
    }

    /**
     * ConstraintSet.clone copies the current connections, so the old anchors of both circles must
     * be removed before setTaskRelatedConstraints adds a new arrangement. Otherwise the old edges
     * would stay and pull against the new ones.
     */
    private fun clearCircleConstraints() {
        val set = ConstraintSet()
        set.clone(scrollLayout)
        set.clear(createCircle.id, ConstraintSet.TOP)
        set.clear(createCircle.id, ConstraintSet.BOTTOM)
        set.clear(createCircle.id, ConstraintSet.LEFT)
        set.clear(createCircle.id, ConstraintSet.RIGHT)
        set.clear(joinCircle.id, ConstraintSet.TOP)
        set.clear(joinCircle.id, ConstraintSet.BOTTOM)
        set.clear(joinCircle.id, ConstraintSet.LEFT)
        set.clear(joinCircle.id, ConstraintSet.RIGHT)
        set.applyTo(scrollLayout)
    }

    /**
     * Moves to the arena only when the discovered count is between 2 and maxP inclusive. With 1
     * player, or with more than maxP, it just animates the title of the players view.
     */
    private fun connectedPlayersViewTapped() {
        val bluetoothManager = bluetoothManager!!
        if (bluetoothManager.discoveredPlayerInfoArray.size in 2..bluetoothManager.maxP) {
            bluetoothManager.stopScanAndAdvertising()

            // The ids and names are copied into arrays before bluetoothManager.clear() runs, so
            // the navigation arguments do not depend on what clear does to the list.
            val ids = bluetoothManager.discoveredPlayerInfoArray.map { it.id }.toTypedArray()
            val names = bluetoothManager.discoveredPlayerInfoArray.map { it.name }.toTypedArray()
            createCircle.isSelected = false
            joinCircle.isSelected = false
            createCircle.setCircleState(false)
            joinCircle.setCircleState(false)

            bluetoothManager.clear()
            val action = BluetoothArenaDirections(ids, names)
            // Pops back to the home destination, keeping home itself, before navigating. Back from
            // the arena then returns home instead of to this screen.
            findNavController().popBackStack(R.id.home_destination, false)
            findNavController().navigate(action)
        } else {
            connectedPlayersView?.animateTitleLabel()
        }
    }

    /**
     * Toggles the create task. With permission, it builds the manager if needed and starts the
     * create task only when canScanNow allows; otherwise it shows the cannotScanNow alert through
     * the view model. Tapping while selected stops scanning and advertising. setupUI(true) then
     * animates the new state.
     */
    private fun createTapped() {
        val isPermissionGranted = isBLEPermissionGranted()

        if (isPermissionGranted) {
            if (bluetoothManager == null) {
                bluetoothManager = ZLBluetoothManager(
                    requireContext(),
                    viewModel.discoveredPlayerInfoArray
                )
                bluetoothManager!!.delegate = WeakReference(this)
            }

            if (!createCircle.isSelected) {
                if (canScanNow()) {
                    createCircle.isSelected = true
                    bluetoothManager!!.startCreateTask()
                } else {
                    // The alert goes through viewModel.uiFlagInfo rather than being shown
                    // directly, so the observer in onViewCreated shows it and a rebuilt view
                    // receives it again.
                    viewModel.uiFlagInfo.value = UIFlagInfo(
                        flag = UIFlag.SimpleAlertDialog,
                        info = getString(R.string.cannotScanNow)
                    )
                }
            } else {
                createCircle.isSelected = false
                bluetoothManager!!.stopScanAndAdvertising()
            }

            setupUI(true)
        } else {
            // Without the permissions, both branches post AskBLEScanPermissionDialog to the
            // app-wide AppVars.permissionUIFlagInfo instead of this fragment's view model.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity as Activity,
                    Manifest.permission.BLUETOOTH_SCAN
                )
            ) {
                AppVars.permissionUIFlagInfo.value = UIFlagInfo(
                    UIFlag.AskBLEScanPermissionDialog
                )
            } else {
                AppVars.permissionUIFlagInfo.value = UIFlagInfo(
                    UIFlag.AskBLEScanPermissionDialog
                )
            }
        }
    }

    /**
     * Toggles the join task the same way createTapped toggles the create task, but it gates on the
     * manager's GATT server instead of on the scan rate limit.
     */
    private fun joinTapped() {
        val isPermissionGranted = isBLEPermissionGranted()

        if (isPermissionGranted) {
            if (bluetoothManager == null) {
                bluetoothManager = ZLBluetoothManager(
                    requireContext(),
                    viewModel.discoveredPlayerInfoArray
                )
                bluetoothManager!!.delegate = WeakReference(this)
            }

            // Joining needs a GATT server; without one an alert is shown instead.
            val gattServer = bluetoothManager?.gattServer

            if (gattServer != null) {
                if (!joinCircle.isSelected) {
                    joinCircle.isSelected = true
                    bluetoothManager!!.startJoinTask()
                } else {
                    joinCircle.isSelected = false
                    bluetoothManager!!.stopScanAndAdvertising()
                }

                setupUI(true)
            } else {
                viewModel.uiFlagInfo.value = UIFlagInfo(
                    flag = UIFlag.SimpleAlertDialog,
                    info = getString(R.string.gattServerNotSupport)
                )
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity as Activity,
                    Manifest.permission.BLUETOOTH_SCAN
                )
            ) {
                AppVars.permissionUIFlagInfo.value = UIFlagInfo(
                    UIFlag.AskBLEScanPermissionDialog
                )
            } else {
                AppVars.permissionUIFlagInfo.value = UIFlagInfo(
                    UIFlag.AskBLEScanPermissionDialog
                )
            }
        }
    }


    /**
     * Removes any earlier label first, so at most one Bluetooth reminder is attached to
     * mainLayout. The new label starts at alpha 0 and fades in over 500 ms.
     */
    private fun showBluetoothIsNotOnReminder(string: String) {
        removeBluetoothIsNotOnReminder()
        bluetoothIsNotOnLabel = TextView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setColor(ZLColor.yellowSoft)
                cornerRadius = dpToPxS(6).toFloat()
            }
            setPadding(dpToPxS(10), dpToPxS(6), dpToPxS(10), dpToPxS(6))
            setTextColor(ZLColor.blackSoft)
            setMainFont(16f)
            gravity = Gravity.CENTER
            text = string
            alpha = 0f
        }

        mainLayout.addView(bluetoothIsNotOnLabel)
        val set = ConstraintSet()
        set.clone(mainLayout)

        // The label is pinned just under navBar and centred horizontally between the parent's left
        // and right edges.
        set.connect(
            bluetoothIsNotOnLabel!!.id, ConstraintSet.TOP, navBar.id, ConstraintSet.BOTTOM,
            -dpToPxS(6)
        )
        set.connect(
            bluetoothIsNotOnLabel!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        set.connect(
            bluetoothIsNotOnLabel!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )

        set.applyTo(mainLayout)
        fadeInView(bluetoothIsNotOnLabel, 500)
    }

    /**
     * Also called when no label is shown. In that case the field is already null and only the null
     * assignment has any effect.
     */
    private fun removeBluetoothIsNotOnReminder() {
        mainLayout.removeView(bluetoothIsNotOnLabel)
        bluetoothIsNotOnLabel = null
    }

    private fun removeTopReminder() {
        contentLayout.removeView(topReminder)
        topReminder = null
    }

    /**
     * Chooses one of three arrangements from the selection flags. With neither circle selected,
     * both sit in a packed chain 56dp apart. When one circle is selected, it is centred in
     * scrollLayout and the other is parked beside it. setupUI deselects the join circle whenever
     * the create circle is selected, so the both-selected case never reaches this method.
     */
    private fun setTaskRelatedConstraints(needAnimation: Boolean) {
        clearCircleConstraints()

        if (!createCircle.isSelected && !joinCircle.isSelected) {
            //normal
            val set = ConstraintSet()
            set.clone(scrollLayout)
            // In portrait, the idle pair is a vertical chain with the create circle 35dp below the
            // top. In landscape, it is a horizontal chain with a 20dp top margin on each circle.
            if (ZLDevice.orientation == ORIENTATION_PORTRAIT) {

                set.connect(
                    createCircle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                set.connect(
                    createCircle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                set.connect(
                    createCircle.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP,
                    dpToPxS(35)
                )
                set.connect(
                    createCircle.id, ConstraintSet.BOTTOM, joinCircle.id, ConstraintSet.TOP,
                    dpToPxS(56)
                )
                // On a vertical chain, the style is read from its head, here createCircle. Packing
                // keeps the two circles together with only the 56dp gap between them.
                set.setVerticalChainStyle(createCircle.id, ConstraintSet.CHAIN_PACKED)

                set.connect(
                    joinCircle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                set.connect(
                    joinCircle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                set.connect(
                    joinCircle.id, ConstraintSet.TOP, createCircle.id, ConstraintSet.BOTTOM
                )
                set.connect(
                    joinCircle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                set.setVerticalChainStyle(joinCircle.id, ConstraintSet.CHAIN_PACKED)
            } else {
                set.connect(
                    createCircle.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP, dpToPxS(20)
                )
                set.connect(
                    createCircle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                set.connect(
                    createCircle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                set.connect(
                    createCircle.id, ConstraintSet.RIGHT, joinCircle.id, ConstraintSet.LEFT,
                    dpToPxS(56)
                )
                set.setHorizontalChainStyle(createCircle.id, ConstraintSet.CHAIN_PACKED)

                set.connect(
                    joinCircle.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP, dpToPxS(20)
                )
                set.connect(
                    joinCircle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                set.connect(
                    joinCircle.id, ConstraintSet.LEFT, createCircle.id, ConstraintSet.RIGHT
                )
                set.connect(
                    joinCircle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                set.setHorizontalChainStyle(joinCircle.id, ConstraintSet.CHAIN_PACKED)
            }


            set.applyTo(scrollLayout)


        } else if (createCircle.isSelected && !joinCircle.isSelected) {
            //put create circle in the middle
            val set = ConstraintSet()
            set.clone(scrollLayout)

            // The selected create circle is centred on both axes, with a bottom margin that lifts
            // it a little: 10dp in portrait, 58dp in landscape. The join circle is hung below or
            // to the right of it, where setupUI has already hidden it.
            if (ZLDevice.orientation == ORIENTATION_PORTRAIT) {
                set.connect(
                    createCircle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                set.connect(
                    createCircle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                set.connect(
                    createCircle.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                set.connect(
                    createCircle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM, dpToPxS(10)
                )

                set.connect(
                    joinCircle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                set.connect(
                    joinCircle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                set.connect(
                    joinCircle.id, ConstraintSet.TOP, createCircle.id, ConstraintSet.BOTTOM,
                    dpToPxS(56)
                )
            } else {
                set.connect(
                    createCircle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                set.connect(
                    createCircle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                set.connect(
                    createCircle.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                set.connect(
                    createCircle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM, dpToPxS(58)
                )

                set.connect(
                    joinCircle.id, ConstraintSet.TOP, createCircle.id, ConstraintSet.TOP
                )
                set.connect(
                    joinCircle.id, ConstraintSet.LEFT, createCircle.id, ConstraintSet.RIGHT,
                    dpToPxS(56)
                )
            }

            set.applyTo(scrollLayout)

        } else if (!createCircle.isSelected && joinCircle.isSelected) {
            //put join circle in the middle
            val set = ConstraintSet()
            set.clone(scrollLayout)

            // This mirrors the create case: the join circle is centred with a top margin (15dp in
            // portrait, 10dp in landscape), and the create circle is parked above or to the left
            // of it.
            if (ZLDevice.orientation == ORIENTATION_PORTRAIT) {
                set.connect(
                    joinCircle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                set.connect(
                    joinCircle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                set.connect(
                    joinCircle.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP, dpToPxS(15)
                )
                set.connect(
                    joinCircle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )

                set.connect(
                    createCircle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                set.connect(
                    createCircle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                set.connect(
                    createCircle.id, ConstraintSet.BOTTOM, joinCircle.id, ConstraintSet.TOP,
                    dpToPxS(56)
                )
            } else {
                set.connect(
                    joinCircle.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                set.connect(
                    joinCircle.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                set.connect(
                    joinCircle.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP, dpToPxS(10)
                )
                set.connect(
                    joinCircle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )

                set.connect(
                    createCircle.id, ConstraintSet.TOP, joinCircle.id, ConstraintSet.TOP
                )
                set.connect(
                    createCircle.id, ConstraintSet.RIGHT, joinCircle.id, ConstraintSet.LEFT,
                    dpToPxS(56)
                )
            }

            set.applyTo(scrollLayout)
        }

        // The transition is started only for user-driven changes. Rebuilds from lifecycle events
        // or broadcasts pass false and snap straight to the new layout.
        if (needAnimation) {
            val transition = AutoTransition()
            transition.duration = 400
            transition.interpolator = DecelerateInterpolator(2f)
            TransitionManager.beginDelayedTransition(scrollLayout, transition)
        }
    }

    /**
     * Recomputes the whole screen from the circle flags and the adapter state. The order matters.
     * Bluetooth state runs first because turning it off clears both selections. Circle visibility
     * comes next, then the nav bar and top reminder, then constraints, then the players view. The
     * insets run last because the bottom padding depends on whether the players view exists.
     */
    private fun setupUI(needAnimation: Boolean) {
        //setup top
        if (isBluetoothOn()) {
            removeBluetoothIsNotOnReminder()
            createCircle.isEnabled = true
            joinCircle.isEnabled = true
        } else {
            // If the adapter exists but is off, the off reminder is shown; without an adapter, the
            // cannot-access reminder is shown. Both disable and deselect the circles.
            val string = if (isBluetoothSupported()) getString(R.string.bluetoothIsOffReminder)
            else getString(R.string.cannotAccessBluetoothReminder)
            showBluetoothIsNotOnReminder(string)
            createCircle.isSelected = false
            createCircle.isEnabled = false
            joinCircle.isSelected = false
            joinCircle.isEnabled = false
        }

        // A selected create circle hides the join circle and forces it unselected, so create wins
        // if both flags were restored as true. Otherwise the join circle is made visible, fading
        // in after 180 ms when animating.
        if (createCircle.isSelected) {
            createCircle.visibility = View.VISIBLE
            createCircle.alpha = 1f
            joinCircle.alpha = 0f
            joinCircle.visibility = View.GONE
            joinCircle.isSelected = false
        } else {
            if (needAnimation) {
                delay(180) {
                    fadeInView(joinCircle, 360)
                }
            } else {
                joinCircle.alpha = 1f
            }

            joinCircle.visibility = View.VISIBLE
        }
        createCircle.setCircleState(needAnimation)

        // This mirrors the block above for the join circle. Because the create block already
        // cleared joinCircle.isSelected whenever create was selected, at most one of the two
        // circles ends up hidden.
        if (joinCircle.isSelected) {
            joinCircle.visibility = View.VISIBLE
            joinCircle.alpha = 1f
            createCircle.alpha = 0f
            createCircle.visibility = View.GONE
            createCircle.isSelected = false
        } else {
            if (needAnimation) {
                delay(180) {
                    fadeInView(createCircle, 360)
                }
            } else {
                createCircle.alpha = 1f
            }

            createCircle.visibility = View.VISIBLE
        }
        joinCircle.setCircleState(needAnimation)

        // While any task runs, the nav bar is made invisible and replaced by the reminder text,
        // which is why popBackIfCan also refuses to pop in that state.
        if (createCircle.isSelected || joinCircle.isSelected) {
            navBar.visibility = View.INVISIBLE
            showTopReminder()
        } else {
            navBar.visibility = View.VISIBLE
            removeTopReminder()
        }

        setTaskRelatedConstraints(needAnimation)

        // The players view is tied to the create task only. Deselecting create removes it and
        // drops the reference that windowInsetsUpdated and didFindPlayer check.
        if (createCircle.isSelected) {
            showConnectedPlayersView()
        } else {
            contentLayout.removeView(connectedPlayersView)
            connectedPlayersView = null
        }

        windowInsetsUpdated(ZLDevice.winInsets)
    }

    /**
     * Adds a 88dp-high players bar stretched between the content edges with 12dp margins, 12dp
     * above the bottom. It builds the manager if none exists yet, because the bar is seeded from
     * the manager's discovered list. Taps on the bar go to connectedPlayersViewTapped.
     */
    private fun showConnectedPlayersView() {
        zlPrint("showConnectedPlayersView ---->")

        connectedPlayersView = ConnectedPlayersView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                dpToPxS(88)
            )
            id = View.generateViewId()
            setOnClickListener {
                doIfPageActive {
                    connectedPlayersViewTapped()
                }
            }
        }

        contentLayout.addView(connectedPlayersView)

        val constraints1 = ConstraintSet()

        constraints1.clone(contentLayout)
        constraints1.connect(
            connectedPlayersView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM, dpToPxS(12)
        )
        constraints1.connect(
            connectedPlayersView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT, dpToPxS(12)
        )
        constraints1.connect(
            connectedPlayersView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT, dpToPxS(12)
        )

        constraints1.applyTo(contentLayout)

        if (bluetoothManager == null) {
            bluetoothManager = ZLBluetoothManager(
                requireContext(),
                viewModel.discoveredPlayerInfoArray
            )
            bluetoothManager!!.delegate = WeakReference(this)
        }
        connectedPlayersView!!.addDefaultPlayers(bluetoothManager!!.discoveredPlayerInfoArray)
        fadeInView(connectedPlayersView, 500)
    }

    /**
     * Shows the create or join instruction at the top of contentLayout, chosen by which circle is
     * selected. It replaces any earlier reminder, and its width is capped at the window width
     * minus 24dp so the text wraps to at most two lines.
     */
    private fun showTopReminder() {
        removeTopReminder()
        topReminder = TextView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setStroke(dpToPxS(1), Color.WHITE)
                cornerRadius = dpToPxS(6).toFloat()
            }
            setPadding(dpToPxS(10), dpToPxS(6), dpToPxS(10), dpToPxS(6))
            setTextColor(Color.WHITE)
            setMainFont(16f)
            gravity = Gravity.CENTER
            text = if (createCircle.isSelected)
                context.getString(R.string.createReminder)
            else
                context.getString(R.string.joinReminder)
            maxLines = 2
            alpha = 0f
        }

        contentLayout.addView(topReminder)
        val set = ConstraintSet()
        set.clone(contentLayout)

        set.connect(
            topReminder!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
            ConstraintSet.TOP, dpToPxS(12),
        )
        set.connect(
            topReminder!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        set.connect(
            topReminder!!.id, ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
        )
        set.constrainMaxWidth(
            topReminder!!.id,
            ZLDevice.winBounds.width() - dpToPxS(24)
        )

        set.applyTo(contentLayout)
        fadeInView(topReminder, 500)
    }


    /**
     * Copies the circle selections and the discovered players into the view model before the
     * manager is cleared and dropped, so onViewCreated can restore them on the next view. A single
     * unregisterReceiver call removes all three filters registered for the receiver.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        viewModel.isCreateCircleSelected = createCircle.isSelected
        viewModel.isJoinCircleSelected = joinCircle.isSelected
        if (bluetoothManager != null) {
            viewModel.discoveredPlayerInfoArray = bluetoothManager!!.discoveredPlayerInfoArray
            bluetoothManager!!.clear()
            bluetoothManager = null
        }

        // The receiver is null when onViewCreated returned early for an unsupported adapter, and
        // then nothing is unregistered.
        mMessageReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
    }

    /**
     * Scanning and advertising stop whenever the page is not in front. The selection flags are
     * left alone so onResume can restart the matching task.
     */
    override fun onPause() {
        super.onPause()
        createCircle.removeRadarEffect()
        joinCircle.removeRadarEffect()

        bluetoothManager?.stopScanAndAdvertising()
    }

    /**
     * With no logged-in LCUser, it clears the manager and asks the app to return to the home page
     * instead of resuming any task.
     */
    override fun onResume() {
        super.onResume()
        if (LCUser.currentUser() == null) {
            bluetoothManager?.clear()
            AppVars.popToHomePageFlag.value = true
            return
        }

        if (view == null) {
            return
        }

        // A resumed create task must pass canScanNow again. If it fails, the circle is deselected,
        // the UI is rebuilt without animation, and the cannotScanNow alert is posted. A resumed
        // join task restarts advertising without that check.
        if (createCircle.isSelected) {
            if (canScanNow()) {
                createCircle.showRadarEffect()
                bluetoothManager?.startScan()
            } else {
                createCircle.isSelected = false
                setupUI(false)
                viewModel.uiFlagInfo.value = UIFlagInfo(
                    flag = UIFlag.SimpleAlertDialog,
                    info = getString(R.string.cannotScanNow)
                )
            }
        } else if (joinCircle.isSelected) {
            joinCircle.showRadarEffect()
            bluetoothManager?.startAdvertising()
        }
    }


    /**
     * Builds the scroll container and both circles, restores their selections from the view model,
     * creates the manager when permission is already granted, subscribes to dialog flags and
     * broadcasts, and finally calls setupUI(false).
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only has an effect if a manager already exists at this point. Later creations in this
        // method set the delegate themselves.
        bluetoothManager?.delegate = WeakReference(this)

        mainLayout.setBackgroundColor(ZLColor.grayDeep)
        contentLayout.apply {
            clipChildren = false
            clipToPadding = false
        }

        navBar.apply {
            setTitle(getString(R.string.connectViaBluetooth))
            setBackgroundColor(Color.TRANSPARENT)
        }

        extendContentToTop()

        val scr: ViewGroup
        if (ZLDevice.orientation == ORIENTATION_PORTRAIT) {
            scr = ZLScrollView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                id = View.generateViewId()
                isFillViewport = true
                overScrollMode = View.OVER_SCROLL_ALWAYS
                isHorizontalScrollBarEnabled = false
                isVerticalScrollBarEnabled = false
            }
        } else {
            scr = ZLHorizontalScrollView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                id = View.generateViewId()
                isFillViewport = true
                overScrollMode = View.OVER_SCROLL_ALWAYS
                isHorizontalScrollBarEnabled = false
                isVerticalScrollBarEnabled = false
            }
        }

        scrollView = scr
        scrollView.apply {
            clipChildren = false
            clipToPadding = false
        }

        scrollLayout = ConstraintLayout(view.context).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            clipChildren = false
            clipToOutline = false
        }

        scrollView.addView(scrollLayout)
        // Inserted at index 0 so the scroll container is the first child of contentLayout, and
        // views added later draw on top of it.
        contentLayout.addView(scrollView, 0)

        createCircle = BluetoothCircle(
            requireContext(), getString(R.string.create),
            getString(R.string.createCircleSelectedText)
        ).apply {
            id = View.generateViewId()
            // While creating with at least 2 players already discovered, a tap on the selected
            // circle asks for confirmation through SomePlayersAlreadyConnectedDialog instead of
            // stopping at once. Every other case goes straight to createTapped.
            setOnClickListener {
                doIfPageActive {
                    if (bluetoothManager != null) {
                        if (createCircle.isSelected) {
                            if (bluetoothManager!!.discoveredPlayerInfoArray.size >= 2) {
                                viewModel.uiFlagInfo.value =
                                    UIFlagInfo(
                                        UIFlag.SomePlayersAlreadyConnectedDialog
                                    )
                            } else {
                                createTapped()
                            }
                        } else {
                            createTapped()
                        }
                    } else {
                        createTapped()
                    }
                }
            }
            // The restored selection only sets the flag. setupUI at the end of this method applies
            // the matching layout, and onResume restarts the task.
            isSelected = viewModel.isCreateCircleSelected
        }

        scrollLayout.addView(createCircle)

        joinCircle = BluetoothCircle(
            requireContext(), getString(R.string.join),
            getString(R.string.joinCircleSelectedText)
        ).apply {
            id = View.generateViewId()
            setOnClickListener {
                doIfPageActive {
                    joinTapped()
                }
            }
            isSelected = viewModel.isJoinCircleSelected
        }

        scrollLayout.addView(joinCircle)

        // Without a Bluetooth adapter, the screen is left disabled and returns before the manager,
        // the dialog observer and the broadcast receivers are set up.
        if (!isBluetoothSupported()) {
            showBluetoothIsNotOnReminder(getString(R.string.cannotAccessBluetoothReminder))
            createCircle.isSelected = false
            createCircle.isEnabled = false
            joinCircle.isSelected = false
            joinCircle.isEnabled = false
            setupUI(false)
            return
        }

        // Only asks for permission here. The manager is created later by createTapped or
        // joinTapped once permission is present.
        if (!isBLEPermissionGranted()) {
            AppVars.permissionUIFlagInfo.value = UIFlagInfo(
                UIFlag.AskBLEScanPermissionDialog
            )
        } else {
            bluetoothManager = ZLBluetoothManager(
                requireContext(),
                viewModel.discoveredPlayerInfoArray
            )
            bluetoothManager!!.delegate = WeakReference(this)
        }

        // Dialog requests travel through LiveData, so a rebuilt view's new observer receives the
        // pending value and shows the dialog again. The dialogs reset the value to null when
        // handled.
        viewModel.uiFlagInfo.observe(viewLifecycleOwner) { uiFlagInfo ->
            if (uiFlagInfo != null) {
                when (uiFlagInfo.flag) {
                    UIFlag.SomePlayersAlreadyConnectedDialog -> showSomePlayersAlreadyConnectedDialog()
                    UIFlag.SimpleAlertDialog -> showSimpleAlertDialog(uiFlagInfo.info!!)
                    else -> {}
                }
            }
        }

        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {

                    // Only the final OFF and ON states rebuild the UI. Intermediate turning states
                    // and the ERROR default are ignored.
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        val state = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR
                        )

                        when (state) {
                            BluetoothAdapter.STATE_OFF -> setupUI(false)
                            BluetoothAdapter.STATE_ON -> setupUI(false)
                        }
                    }

                    // Reloads the avatar of the one on-screen player whose innerPlayerId matches
                    // the broadcast's playerId. It does nothing if the players view or its avatar
                    // list is absent.
                    IntentActionName.AvatarImageDataUpdatedBroadcast.text -> {
                        val playerId = intent.getStringExtra("playerId")

                        if (playerId != null &&
                            connectedPlayersView != null &&
                            connectedPlayersView!!.onScreenAvatars != null
                        ) {
                            val av = connectedPlayersView!!.onScreenAvatars!!.firstOrNull {
                                it.innerPlayerId == playerId
                            }

                            if (av != null) {
                                av.avatarImage?.setAvatar(playerId)
                            }
                        }
                    }

                    // A failed GATT server deselects the join circle and rebuilds the UI before
                    // posting the alert, so the alert appears over the idle layout.
                    IntentActionName.GattServerNotSupport.text -> {
                        joinCircle.isSelected = false
                        setupUI(false)
                        viewModel.uiFlagInfo.value = UIFlagInfo(
                            flag = UIFlag.SimpleAlertDialog,
                            info = getString(R.string.gattServerNotSupport)
                        )
                    }
                }
            }
        }

        // System broadcasts such as ACTION_STATE_CHANGED are still delivered to a receiver
        // registered as not exported. The two app-defined actions come from inside the app.
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiver,
            IntentFilter(IntentActionName.AvatarImageDataUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiver,
            IntentFilter(IntentActionName.GattServerNotSupport.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        setupUI(false)
    }

    /**
     * Sets contentLayout's padding from the device insets. The top inset is dropped for a phone in
     * landscape. When the players view is shown and the bottom inset is non-zero but below
     * AppVars.dotNavH, the bottom padding is reduced by 12dp, for example uiInsetB minus 12dp when
     * insets.bottom is 20 and dotNavH is larger.
     */
    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        if (connectedPlayersView != null) {
            if (insets.bottom != 0 && insets.bottom < AppVars.dotNavH) {
                contentLayout.setPadding(
                    ZLDevice.uiInsetL,
                    if (ZLDevice.isPhoneInLandscapeMode) 0 else insets.top,
                    ZLDevice.uiInsetR,
                    ZLDevice.uiInsetB - dpToPxS(12)
                )
            } else {
                contentLayout.setPadding(
                    ZLDevice.uiInsetL,
                    if (ZLDevice.isPhoneInLandscapeMode) 0 else insets.top,
                    ZLDevice.uiInsetR,
                    ZLDevice.uiInsetB
                )
            }
        } else {
            contentLayout.setPadding(
                ZLDevice.uiInsetL,
                if (ZLDevice.isPhoneInLandscapeMode) 0 else insets.top,
                ZLDevice.uiInsetR,
                ZLDevice.uiInsetB
            )
        }
    }

    /**
     * Ignored unless the create task's players view exists, since only that view shows found
     * players.
     */
    override fun didFindPlayer(playerInfo: PlayerInfo) {
        connectedPlayersView?.addOnePlayer(playerInfo)
    }

    /**
     * Shows a spinner and after 800 ms proceeds as if the players bar had been tapped. The isAdded
     * check skips the navigation if the fragment was detached during the wait.
     */
    override fun didReachMaxAmount() {
        showSpinner("", 0, 0)
        delay(800) {
            if (isAdded) {
                connectedPlayersViewTapped()
            }
        }
    }

    /**
     * When another device has shown this player, the radar stops, the manager is cleared, and the
     * app navigates to the displayed page with the player's name, with home left as the back
     * target.
     */
    override fun didDisplayOnCentralDevice(playerInfo:
                                           PlayerInfo) {
        if (isAdded) {
            joinCircle.removeRadarEffect()
            bluetoothManager?.clear()

            val playerName = playerInfo.name
            val action = DisplayedOnCentralNavDirections(playerName)
            findNavController().popBackStack(R.id.home_destination, false)
            findNavController().navigate(action)
        }
    }


    /**
     * Back navigation is honoured only when no task is running. While creating or joining, the
     * call does nothing, and the circles must be deselected first.
     */
    override fun popBackIfCan() {
        if (!createCircle.isSelected &&
            !joinCircle.isSelected
        ) {
            findNavController().popBackStack()
        }
    }


    /**
     * On Android 12 (API 31) and later, all three runtime Bluetooth permissions, scan, connect and
     * advertise, must be granted. Earlier versions need only fine location.
     */
    private fun isBLEPermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.BLUETOOTH_ADVERTISE
                    ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    // Check if Bluetooth is supported on the device
    private fun isBluetoothSupported(): Boolean {
        val bluetoothManager = requireActivity().getSystemService(Context.BLUETOOTH_SERVICE)
                as? BluetoothManager
        return bluetoothManager?.adapter != null
    }

    /**
     * isBluetoothOn returns false both when Bluetooth is disabled and when there is no adapter at
     * all. setupUI then uses isBluetoothSupported to tell the two cases apart.
     */
    @SuppressLint("MissingPermission")
    private fun isBluetoothOn(): Boolean {
        val bluetoothManager = requireActivity().getSystemService(Context.BLUETOOTH_SERVICE)
                as? BluetoothManager
        return bluetoothManager?.adapter?.isEnabled == true
    }


    /**
     * Clearing the flag on cancel stops the LiveData observer from showing the same alert again on
     * the next view rebuild.
     */
    private fun showSimpleAlertDialog(string: String) {
        val dialog: AlertDialog = AppDialogCreator.simpleAlertDialog(requireContext(), string)
        dialog.setOnCancelListener {
            viewModel.uiFlagInfo.value = null
        }
        showDialog(dialog)
    }

    /**
     * Button index 1 is the destructive quit action: it deselects the create circle, stops
     * scanning and advertising, and animates back to the idle layout. Both buttons clear the
     * pending flag.
     */
    private fun showSomePlayersAlreadyConnectedDialog() {
        showDialog(
            AppDialogCreator.normalAlertDialog(
                requireContext(), listOf(
                    getString(R.string.btn_cancel), getString(R.string.btn_quitGame)
                ),
                getString(R.string.somePlayersAlreadyConnected),
                destructiveIndex = 1,
                buttonClickLambda = { result: Int ->
                    viewModel.uiFlagInfo.value = null
                    if (result == 1) {
                        createCircle.isSelected = false
                        bluetoothManager!!.stopScanAndAdvertising()
                        setupUI(true)
                    }
                }
            )
        )
    }
}
