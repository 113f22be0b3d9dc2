/*
 * Builds the home screen entirely in code on top of the ZLEmptyNavFragment scaffolding: a blurred
 * backdrop, nav-bar buttons, a scrolling grid of seven game-mode tiles, and optional banners for
 * release notes and a top message. onViewCreated creates every view, lays the tiles out with one
 * ConstraintSet that differs by orientation, wires LiveData observers and a broadcast receiver,
 * and applies the current window insets last. The receiver and a drawer observer feed back into
 * showTopMessage and updateFocusTimer, which rebuild or refresh views made earlier. onResume and
 * onPause start and stop a main-thread Handler running OnlineUserCounter and the blinking of the
 * online-user label, so that label must exist before the fragment resumes. Taps go through
 * HomeFragmentAction with a numeric index or through navigation, and most are gated on the home
 * destination being current.
 */
package com.obvodor.dartsmind

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.AppVersion
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.appSupport.downloadFriendsList
import com.obvodor.dartsmind.appSupport.shouldAbortDownloadAvatar
import com.obvodor.dartsmind.appSupport.countFriendRequest
import com.obvodor.dartsmind.appSupport.checkOperationData
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.focusManager
import com.obvodor.dartsmind.views.FriendsButton
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLButtonStyle
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLHorizontalScrollView
import com.obvodor.dartsmind.zlSupport.ZLNestedScrollView
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.setMainFont
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.secondsToTimeString
import androidx.lifecycle.Observer
import app.nav.ActionHomeToSelectGame
import app.nav.HomeFragmentAction
import app.nav.HomeFragmentCallback
import app.nav.OnlineUserCounter
import app.nav.SettingsStateViewModel

class HomeFragment: ZLEmptyNavFragment() {

    /**
     * Obtained with viewModels(), so it is scoped to this fragment rather than to its view; count
     * and flag therefore survive view recreation and let onViewCreated do some work only once.
     */
    val viewModel: SettingsStateViewModel by viewModels()
    /**
     * Created in onViewCreated and cleared in onDestroyView so the fragment doesn't keep a
     * detached view.
     */
    var friendsButton: FriendsButton? = null
    /**
     * Only set when the release-notes banner is actually shown; it stays null otherwise.
     */
    var releaseNotesButton: ZLButton? = null
    /**
     * Holds the current top-message banner; showTopMessage removes the previous one before
     * replacing it, so at most one is attached.
     */
    private var topMessageButton: ZLButton? = null
    private var focusLabel: TextView? = null
    private var focusTimeLabel: TextView? = null
    /**
     * Portrait or landscape scroll container chosen in onViewCreated; windowInsetsUpdated pads it,
     * so it must be assigned before that method runs.
     */
    private lateinit var scrollView: FrameLayout
    /**
     * Assigned only while building tile 4; onResume and onPause use it, which relies on
     * onViewCreated having run first.
     */
    lateinit var onlineUserAmountLabel: ZLTextView
    /**
     * Non-null only between onResume and onPause, when it drives the OnlineUserCounter task.
     */
    @JvmField var handler: Handler? = null
    /**
     * One receiver serves both the top-message and the focus-time broadcasts; registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    private var topMsgReceiver: BroadcastReceiver? = null

    /**
     * Navigates to game selection for the given mode string id only while the home destination is
     * current, so a second tap after navigation has already started does nothing instead of firing
     * the action from another destination.
     */
    fun start1v1WithComputer(gameTypeStringId:Int){
        if(MyApp.mainActivity?.getCurrentDestinationId() == R.id.home_destination){
            val action = ActionHomeToSelectGame(gameTypeStringId)
            findNavController().navigate(action)
        }
    }

    /**
     * Forwards to start1v1WithComputer with the same id.
     */
    fun navigateToDestination(gameTypeStringId: Int) {
        start1v1WithComputer(gameTypeStringId)
    }

    /**
     * Reapplies the horizontal insets to the content and picks the scroll view's bottom padding
     * from the bottom inset, keeping a fixed 32dp top padding.
     */
    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        zlPrint("home - - - windowInsetsUpdated")
        contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR,0)

        // Three cases: no bottom inset gives 12dp; an inset of at least AppVars.dotNavH gives 12dp
        // plus the inset, e.g. a 48px inset with dotNavH at or below 48 adds 48px to the 12dp; a
        // smaller non-zero inset uses ZLDevice.uiInsetB alone.
        when(insets.bottom){
            0 -> {
                scrollView.setPadding(0, dpToPxS(32), 0,  dpToPxS(12))
            }
            in AppVars.dotNavH..Int.MAX_VALUE -> {
                scrollView.setPadding(0, dpToPxS(32), 0,  dpToPxS(12) + insets.bottom)
            }
            else -> {
                scrollView.setPadding(0, dpToPxS(32), 0,  ZLDevice.uiInsetB)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Counts view creations on the ViewModel; the value 1 later marks the first view built
        // during this fragment's lifetime.
        viewModel.count++

        mainLayout.setBackgroundColor(Color.BLACK)
        // Hides the whole screen when the signature check fails; every view below is still built.
        if(!AppVars.isValidSignature()){
            mainLayout.visibility = View.GONE
        }

        // Full-screen blurred picture at 40% opacity over the black background, added at index 0
        // so it stays behind every other child.
        val bgView = ImageView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(-1,-1)
            id = View.generateViewId()
            alpha = 0.4f
            setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.blurbg, requireContext().theme))
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        mainLayout.addView(bgView,0)

        navBar.apply{
            // The left nav button shows a menu icon and calls popBackIfCan, which this fragment
            // overrides to open the drawer.
            this.leftBarButton.iconImage.setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.menu, requireActivity().theme))
            this.leftBarButton.setOnClickListener{ popBackIfCan() }

            // Sized with navRatio so font, padding and icon scale together with the nav bar.
            val gameStatsButton = ZLButton(requireContext(), ZLButtonSize.Small, navRatio).apply {
                layoutParams = ViewGroup.LayoutParams(-2, this.recommendedH)
                id = View.generateViewId()
                rippleColor = withAlpha(Color.WHITE,0.6f)
                textView.text = this@HomeFragment.getString(R.string.stats).uppercase()
                setFixedFontSize(textView, 18f, navRatio)
                ViewHelpers.setPaddingWithNavRatio(textView, 12, dpToPxS(26, navRatio), 1, 0)
                // A radius equal to the button height rounds both ends fully into a pill.
                radius = this.recommendedH.toFloat()
                style = ZLButtonStyle.Outlined
                addIcon(R.drawable.ic_stats, ButtonIconPosition.Left, dpToPxS(20, navRatio), dpToPxS(7, navRatio))
            }

            // Index 0 of HomeFragmentAction handles the stats button; what each index does is
            // decided in that class.
            navBar.setRightButton(gameStatsButton, true, HomeFragmentAction(this@HomeFragment, 0))

            friendsButton = FriendsButton(requireContext()).apply {
                id = View.generateViewId()
            }
            // Clears shouldAbortDownloadAvatar before index 1 runs; onPause clears it as well.
            navBar.setRightButton(friendsButton!!) {
                shouldAbortDownloadAvatar = false
                HomeFragmentAction(this@HomeFragment, 1)()
            }
        }


        // Portrait scrolls vertically and landscape horizontally, matching the two tile layouts
        // below; height 0 with top and bottom constraints makes the scroll view fill the content
        // area.
        scrollView = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ZLNestedScrollView(requireContext()).apply {
                layoutParams =  ConstraintLayout.LayoutParams(-1, 0)
                id = View.generateViewId()
                isFillViewport = true
                overScrollMode = View.OVER_SCROLL_ALWAYS
                isHorizontalScrollBarEnabled = false
                isVerticalScrollBarEnabled = false
            }
        }else{
            ZLHorizontalScrollView(requireContext()).apply {
                layoutParams =  ConstraintLayout.LayoutParams(-1, 0)
                id = View.generateViewId()
                isFillViewport = true
                overScrollMode = View.OVER_SCROLL_ALWAYS
                isHorizontalScrollBarEnabled = false
                isVerticalScrollBarEnabled = false
            }
        }

        // Holds all seven tiles; with isFillViewport it stretches to the viewport, giving the
        // weighted chains below the full screen to divide.
        val scrollInnerContainer = ConstraintLayout(requireContext()).also {
            ViewHelpers.setupLayoutSize(it, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        }
        scrollView.addView(scrollInnerContainer)
        contentLayout.addView(scrollView)
        ConstraintSet().apply {
            clone(contentLayout)
            connect(scrollView.id, TOP, PARENT_ID, TOP)
            connect(scrollView.id, BOTTOM, PARENT_ID, BOTTOM)
            applyTo(contentLayout)
        }


        // Keeps tiles in creation order so the layout pass can reach neighbours by index.
        val containerList:ArrayList<ConstraintLayout> = arrayListOf()
        val btnR = dpToPxS(6).toFloat()

        // Builds tiles 0 x01, 1 cricket, 2 practice, 3 party, 4 lobby, 5 vs friends and 6
        // Bluetooth connection; each starts at size 0x0 so constraints decide its width and
        // height.
        for (i in 0 until 7) {
            val container = ConstraintLayout(requireContext()).apply{
                layoutParams = ViewGroup.LayoutParams(0,0)
                id = View.generateViewId()
                // Elevation gives a black shadow, and clipToOutline clips children to the rounded
                // background, which is what rounds the picture in tile 3.
                elevation = dpToPxS(6).toFloat()
                outlineAmbientShadowColor = Color.BLACK
                outlineSpotShadowColor = Color.BLACK
                clipToOutline = true
                clipChildren = true
            }

            val textView = TextView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(-1,-1)
                id = View.generateViewId()
                setMainFont(this, 40f, bold = true)
                maxLines = 1
                setTextColor(Color.WHITE)
                // Tiles 0 to 3 center their label; 4 to 6 align it left and vertically centered,
                // leaving the right side free for the bluetoothImg icon.
                gravity = if (i <= 3) Gravity.CENTER else Gravity.LEFT or Gravity.CENTER_VERTICAL
                setPadding(dpToPxS(22), 0, dpToPxS(22),0)
            }
            container.addView(textView)

            when(i){
                0 -> {
                    textView.text = this.getString(R.string.x01).uppercase()

                    val ripple = createRippleDrawable(
                        ZLColor.redSoft,
                        cornerRadius = btnR
                    )
                    container.background = ripple
                    container.setOnClickListener {
                        start1v1WithComputer(R.string.x01Games)
                    }
                }
                1 -> {
                    textView.text = this.getString(R.string.cricket).uppercase()
                    val ripple = createRippleDrawable(
                        ZLColor.blackSoft,
                        cornerRadius = btnR
                    )
                    container.background = ripple
                    container.setOnClickListener {
                        start1v1WithComputer(R.string.cricketGames)
                    }
                }
                2 -> {
                    textView.text = this.getString(R.string.practice).uppercase()
                    // A dark shadow keeps the white text readable on the yellow background.
                    textView.setShadowLayer(2f, 1f, 2f, ZLColor.zoneDeep)

                    val ripple = createRippleDrawable(
                        ZLColor.yellowSoft, cornerRadius = btnR
                    )
                    container.background = ripple
                    container.setOnClickListener {
                        start1v1WithComputer(R.string.practiceGames)
                    }
                }
                3 -> {
                    textView.text = this.getString(R.string.party).uppercase()

                    // Here the ripple goes on the text view, which covers the whole tile, while
                    // the container gets a plain rounded shape; the party picture sits between the
                    // two.
                    textView.background = createRippleDrawable(
                        Color.TRANSPARENT,
                        withAlpha(ZLColor.blackSoft, 0.4f), btnR)

                    val bgImg = ImageView(requireContext()).apply {
                        layoutParams = ViewGroup.LayoutParams(-2,-2)
                        id = View.generateViewId()
                        setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.party_bg, requireContext().theme))
                        scaleType = ImageView.ScaleType.FIT_XY
                    }
                    // Gives the container a rounded outline so clipToOutline trims bgImg's corners
                    // to match the other tiles.
                    container.background = GradientDrawable().also {
                        it.cornerRadius = dpToPxS(6).toFloat()
                    }
                    container.setOnClickListener {
                        start1v1WithComputer(R.string.partyGames)
                    }
                    // Inserted at index 0 so the picture is drawn beneath the label.
                    container.addView(bgImg, 0)
                }
                // Lobby and vs-friends share styling, the click rule and the bluetoothImg icon;
                // only the label and the navigation target depend on i.
                4,5 -> {
                    textView.text = if(i == 4) this.getString(R.string.gameLobby).uppercase()
                    else this.getString(R.string.vsFriends).uppercase()

                    container.background = createRippleDrawable(
                        ZLColor.coffeeSoft, cornerRadius = btnR
                    )
                    container.setOnClickListener {
                        // Ignores the tap unless home is current, the same guard as
                        // start1v1WithComputer.
                        if (MyApp.mainActivity?.getCurrentDestinationId() == R.id.home_destination) {
                            // Both need an account: tile 4 opens the lobby, tile 5 the online arena.
                            if (LCUser.currentUser() == null) {
                                // Setting the global LiveData asks whichever observer handles
                                // UIFlag to show the account dialog instead of navigating.
                                AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.NeedAccountDialog)
                            } else {
                                findNavController().navigate(if (i == 4) R.id.action_global_lobby else R.id.action_global_onlineArena)
                            }
                        }
                    }

                    // bluetoothImg is only added when ZLDevice.isInvalidDevice is false.
                    if(!ZLDevice.isInvalidDevice){
                        val bluetoothImg = ImageView(requireContext()).apply {
                            id = View.generateViewId()
                            scaleType = ImageView.ScaleType.FIT_XY
                            layoutParams = ConstraintLayout.LayoutParams(dpToPxS(56), dpToPxS(56))
                            setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.global, requireContext().theme
                                )
                            )
                            // Tinted to 30% white so it reads as a watermark behind the label.
                            imageTintList = ColorStateList.valueOf(withAlpha(Color.WHITE, 0.3f))
                        }

                        container.addView(bluetoothImg)
                        // Centered vertically (1dp extra bottom margin) and held 14dp from the
                        // right edge.
                        ConstraintSet().apply {
                            clone(container)
                            connect(bluetoothImg.id, TOP, PARENT_ID, TOP)
                            connect(bluetoothImg.id, BOTTOM, PARENT_ID, BOTTOM, dpToPxS(1))
                            connect(bluetoothImg.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(14))
                            applyTo(container)
                        }
                    }
                    // Only the lobby tile carries the online-user count label, 24dp from the left
                    // and pushed below the title by a 50dp top margin.
                    if(i == 4){
                        onlineUserAmountLabel = ZLTextView(requireContext()).apply {
                            layoutParams = ViewGroup.LayoutParams(-2,-2)
                            id = View.generateViewId()
                            setPadding(0, dpToPxS(1),0,0)
                            setMainFont(this, 14f)
                            this.setTextColor(ZLColor.coffeeDeep)
                        }
                        container.addView(onlineUserAmountLabel)
                        ConstraintSet().apply {
                            clone(container)
                            connect(onlineUserAmountLabel.id, LEFT, PARENT_ID, LEFT, dpToPxS(24))
                            connect(onlineUserAmountLabel.id, TOP, PARENT_ID, TOP, dpToPxS(50))
                            connect(onlineUserAmountLabel.id, BOTTOM, PARENT_ID, BOTTOM)
                            applyTo(container)
                        }
                    }
                }
                6 -> {
                    textView.text = this.getString(R.string.connectViaBluetooth).uppercase()

                    val blackColorSoft = ZLColor.grayDeep
                    val ripple = createRippleDrawable(
                        blackColorSoft, cornerRadius = btnR
                    )
                    container.background = ripple
                    container.setOnClickListener {
                        if (MyApp.mainActivity?.getCurrentDestinationId() == R.id.home_destination) {
                            // Index 5 of HomeFragmentAction handles the Bluetooth tile, behind the
                            // same home-destination guard.
                            HomeFragmentAction(this@HomeFragment, 5)()
                        }
                    }
                }
            }
            // The list index equals i, which the constraint pass below relies on.
            containerList.add(container)

            scrollInnerContainer.addView(container)
        }
        // Lays out all tiles in one ConstraintSet; between two neighbours only the side facing the
        // next tile carries the 6dp gap, so gaps are never doubled.
        ConstraintSet().apply {
            clone(scrollInnerContainer)
            val gap = dpToPxS(6).toFloat()
            val outerMargin = dpToPxS(12)
            for(i in 0 until 7){
                val v  = containerList[i]
                // Portrait: tiles 0 and 1 form the top row, 2 and 3 the second, and 4, 5, 6 are
                // full-width rows. The left column 0, 2, 4, 5, 6 is one vertical chain weighted
                // 23+23+18+18+18 = 100, so 1000px of chain space gives the first two rows 230px
                // each and the last three 180px each.
                if(ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT){
                    when(i){
                        0 -> {
                            connect(v.id, LEFT, PARENT_ID, LEFT, outerMargin)
                            // Tiles 0 and 1 chain horizontally without weights, so each gets half
                            // the width left after the margins and the gap; 2 and 3 pair the same
                            // way.
                            connect(v.id, RIGHT, containerList[i+1].id, LEFT, gap.toInt())
                            connect(v.id, TOP, PARENT_ID, TOP, outerMargin)
                            connect(v.id, BOTTOM, containerList[i + 2].id, TOP, gap.toInt())
                            setVerticalWeight(v.id, 23f)
                        }
                        1 -> {
                            connect(v.id, LEFT, containerList[0].id, RIGHT)
                            connect(v.id, RIGHT, PARENT_ID, RIGHT, outerMargin)
                            connect(v.id, TOP, PARENT_ID, TOP, outerMargin)
                            connect(v.id, BOTTOM, containerList[i + 2].id, TOP, gap.toInt())
                            setVerticalWeight(v.id, 23f)
                        }
                        2 -> {
                            connect(v.id, LEFT, PARENT_ID, LEFT, outerMargin)
                            connect(v.id, TOP, containerList[i-2].id, BOTTOM)
                            connect(v.id, RIGHT, containerList[i+1].id, LEFT, gap.toInt())
                            connect(v.id, BOTTOM, containerList[i + 2].id, TOP, gap.toInt())
                            setVerticalWeight(v.id, 23f)
                        }
                        3 -> {
                            connect(v.id, LEFT, containerList[i-1].id, RIGHT)
                            connect(v.id, RIGHT, PARENT_ID, RIGHT, outerMargin)
                            connect(v.id, TOP, containerList[i-2].id, BOTTOM)
                            // Tile 3 ends on tile 4's top, joining the right column into the same
                            // vertical chain at tile 4.
                            connect(v.id, BOTTOM, containerList[i + 1].id, TOP, gap.toInt())
                            setVerticalWeight(v.id, 23f)
                        }
                        4 -> {
                            connect(v.id, LEFT, PARENT_ID, LEFT, outerMargin)
                            connect(v.id, RIGHT, PARENT_ID, RIGHT, outerMargin)
                            connect(v.id, TOP, containerList[i-2].id, BOTTOM)
                            connect(v.id, BOTTOM, containerList[i + 1].id, TOP, gap.toInt())
                            setVerticalWeight(v.id, 18f)
                        }
                        5 -> {
                            connect(v.id, LEFT, PARENT_ID, LEFT, outerMargin)
                            connect(v.id, RIGHT, PARENT_ID, RIGHT, outerMargin)
                            connect(v.id, TOP, containerList[i-1].id, BOTTOM)
                            connect(v.id, BOTTOM, containerList[i + 1].id, TOP, gap.toInt())
                            setVerticalWeight(v.id, 18f)
                        }
                        6 -> {
                            connect(v.id, LEFT, PARENT_ID, LEFT, outerMargin)
                            connect(v.id, RIGHT, PARENT_ID, RIGHT, outerMargin)
                            connect(v.id, TOP, containerList[i-1].id, BOTTOM)
                            connect(v.id, BOTTOM, PARENT_ID, BOTTOM)
                            setVerticalWeight(v.id, 18f)
                        }
                    }
                }else{
                    // Landscape: two columns on the left (0 over 2, 1 over 3) and a right column
                    // stacking 4, 5, 6. The top horizontal chain 0-1-4 is weighted 25+25+50, so
                    // 1600px of width gives tiles 0 and 1 400px each and the right column 800px.
                    when(i){
                        0 -> {
                            connect(v.id, LEFT, PARENT_ID, LEFT, outerMargin)
                            connect(v.id, RIGHT, containerList[1].id, LEFT, gap.toInt())
                            connect(v.id, TOP, PARENT_ID, TOP, outerMargin)
                            connect(v.id, BOTTOM, containerList[2].id, TOP, gap.toInt())
                            setHorizontalWeight(v.id, 25f)
                        }
                        1 -> {
                            connect(v.id, LEFT, containerList[0].id, RIGHT)
                            connect(v.id, RIGHT, containerList[4].id, LEFT, gap.toInt())
                            connect(v.id, TOP, PARENT_ID, TOP, outerMargin)
                            connect(v.id, BOTTOM, containerList[3].id, TOP, gap.toInt())
                            setHorizontalWeight(v.id, 25f)
                        }
                        2 -> {
                            // Tiles 2 and 3 form their own chain from tile 0's left edge to tile
                            // 4's left edge; equal weights split it evenly, matching 0 and 1
                            // above.
                            connect(v.id, LEFT, containerList[0].id, LEFT)
                            connect(v.id, RIGHT, containerList[3].id, LEFT, gap.toInt())
                            connect(v.id, TOP, containerList[0].id, BOTTOM)
                            connect(v.id, BOTTOM, PARENT_ID, BOTTOM)
                            setHorizontalWeight(v.id, 25f)
                        }
                        3 -> {
                            connect(v.id, LEFT, containerList[2].id, RIGHT)
                            connect(v.id, RIGHT, containerList[4].id, LEFT, gap.toInt())
                            connect(v.id, TOP, containerList[1].id, BOTTOM)
                            connect(v.id, BOTTOM, PARENT_ID, BOTTOM)
                            setHorizontalWeight(v.id, 25f)
                        }
                        // The right column 4-5-6 is a vertical chain without weights, so its three
                        // tiles share the height equally.
                        4 -> {
                            connect(v.id, LEFT, containerList[1].id, RIGHT)
                            connect(v.id, RIGHT, PARENT_ID, RIGHT, outerMargin)
                            connect(v.id, TOP, PARENT_ID, TOP, outerMargin)
                            connect(v.id, BOTTOM, containerList[5].id, TOP, gap.toInt())
                            setHorizontalWeight(v.id, 50f)
                        }
                        5 -> {
                            // Tiles 5 and 6 run from tile 4's left edge to the right margin, so
                            // they take tile 4's width.
                            connect(v.id, LEFT, containerList[4].id, LEFT)
                            connect(v.id, RIGHT, PARENT_ID, RIGHT, outerMargin)
                            connect(v.id, TOP, containerList[4].id, BOTTOM)
                            connect(v.id, BOTTOM, containerList[6].id, TOP, gap.toInt())
                            setHorizontalWeight(v.id, 50f)
                        }
                        6 -> {
                            connect(v.id, LEFT, containerList[4].id, LEFT)
                            connect(v.id, RIGHT, PARENT_ID, RIGHT, outerMargin)
                            connect(v.id, TOP, containerList[5].id, BOTTOM)
                            connect(v.id, BOTTOM, PARENT_ID, BOTTOM)
                            setHorizontalWeight(v.id, 50f)
                        }
                    }
                }
            }
            applyTo(scrollInnerContainer)
        }

        // Shown only while AppVersion.needShowReleaseNotes is set and the stored key
        // releaseNotesTapped4227 is false (missing counts as false); this file only reads that
        // key.
        if (AppVersion.needShowReleaseNotes && !MyApp.sharedPref.getBoolean("releaseNotesTapped4227", false)) {
            releaseNotesButton = ZLButton(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(-2, dpToPxS(30))
                id = View.generateViewId()
                buttonText = context.getString(R.string.releaseNotes).uppercase() + " ● 4.2.27"
                bgColor = ZLColor.blueSoft
                rippleColor = darker(ZLColor.blueSoft, 0.2F)
                // Half the 30dp height as radius gives a pill shape.
                radius = dpToPxS(30).toFloat() * 0.5f
                textView.maxLines = 1
                setMainFont(textView, 18f)
                textView.setPadding(dpToPxS(12), dpToPxS(1), dpToPxS(24), 0)
                // Index 4 of HomeFragmentAction runs on tap, behind the home-destination guard.
                setOnClickListener {
                    if (MyApp.mainActivity?.getCurrentDestinationId() == R.id.home_destination) {
                        HomeFragmentAction(this@HomeFragment, 4)()
                    }
                }
                addIcon(R.drawable.ic_thicker_arrow,
                    ButtonIconPosition.Right, dpToPxS(12), dpToPxS(8))
            }

            contentLayout.addView(releaseNotesButton)
            // Pinned to the top-left of the content with a 12dp left margin; the top-message
            // banner uses the same top anchor.
            ConstraintSet().apply {
                clone(contentLayout)
                connect(releaseNotesButton!!.id, TOP, PARENT_ID, TOP)
                connect(releaseNotesButton!!.id, LEFT, PARENT_ID, LEFT, dpToPxS(12))
                applyTo(contentLayout)
            }
        }

        // Called once at build time; the broadcast receiver calls it again when a new top message
        // arrives.
        showTopMessage()

        // Both focus labels live in the nav bar's content container; updateFocusTimer shows, hides
        // or fills them.
        focusLabel = TextView(context).apply {
            ViewHelpers.setupTextView(-2, -2, this)
            setTextColor(withAlpha(ZLColor.yellowSoft,0.5f))
            setMainFont(this, 10f, navRatio)
            text = this@HomeFragment.getString(R.string.focusMode).uppercase()
        }
        navBar.contentContainer.addView(focusLabel)
        focusTimeLabel = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(-2,-2)
            id = View.generateViewId()
            setTextColor(ZLColor.yellowSoft)
            setMainFont(this, 13f, navRatio)
        }.also {
            navBar.contentContainer.addView(it)

            ConstraintSet().apply {
                clone(navBar.contentContainer)
                connect(focusLabel!!.id, TOP, PARENT_ID, TOP)
                connect(focusLabel!!.id, BOTTOM, PARENT_ID, BOTTOM)
                // The label sits 32% down the nav bar height, and the time label hangs beneath it
                // with a negative 2dp margin so the two lines sit tight together.
                setVerticalBias(focusLabel!!.id, 0.32f)
                connect(focusLabel!!.id, LEFT, PARENT_ID, LEFT, dpToPxS(42, navRatio))

                connect(it.id, TOP, focusLabel!!.id, BOTTOM, -dpToPxS(2, navRatio))
                connect(it.id, LEFT, PARENT_ID, LEFT, dpToPxS(42, navRatio))
                applyTo(navBar.contentContainer)
            }
        }
        // Sets the initial focus state; later updates arrive through the focus broadcast.
        updateFocusTimer()

        // Each observer wraps HomeFragmentCallback with its own index (0, 1, 2, 5) and is bound to
        // the view lifecycle, so it stops with the view.
        viewModel.uiFlagInfo.observe(viewLifecycleOwner, Observer(HomeFragmentCallback(this, 0)))
        viewModel.onlineUserCount.observe(viewLifecycleOwner, Observer(HomeFragmentCallback(this, 1)))
        AppVars.isDrawerOpened.observe(viewLifecycleOwner, Observer(HomeFragmentCallback(this, 2)))
        viewModel.friendRequestCount.observe(viewLifecycleOwner, Observer(HomeFragmentCallback(this, 5)))

        // When the drawer closes the top-message banner is removed; showTopMessage can add it back
        // later.
        AppVars.isDrawerOpened.observe(viewLifecycleOwner){
            if(!it) contentLayout.removeView(topMessageButton)
        }

        // Index 3 of HomeFragmentCallback receives the friend-request count result.
        countFriendRequest(HomeFragmentCallback(this, 3))

        // Starts a friends-list download only when no player list is loaded yet; the empty lambda
        // ignores completion here.
        if(AppVars.playerInfoArray.value == null){
            downloadFriendsList({ })
        }

        // count is 1 only on the first view created for this ViewModel, so checkOperationData runs
        // once per fragment instance, not on every return to home.
        if(viewModel.count == 1){
            checkOperationData()
        }
        if(AppVersion.needShowRateAppDialog){

            // only when no earlier version has been launched five times or more
            val shouldPopUpRate = mutableListOf<Int>().let {
                // Reads keys appLaunchTimes4200 through appLaunchTimes4226 inclusive, a missing
                // key reading as 0; any value of 5 or more makes shouldPopUpRate false.
                for(i in 4200 .. 4226){
                    val num = MyApp.sharedPref.getInt("appLaunchTimes${i}", 0)
                    it.add(num)
                }
                !it.any { j -> j >= 5 }
            }
            // Defaults to 1 when missing; the prompt requires exactly 5, so it is not raised on
            // later launches beyond that count.
            val cirTimesLimit = MyApp.sharedPref.getInt("appLaunchTimes4227", 1)

            // viewModel.flag blocks a second request during the ViewModel's lifetime. Also
            // required: inference time strictly between 0 and 150, a pro account, and goodPct at
            // least 0.9, with null read as 1.0. Example: time 120, pro, goodPct null shows the
            // dialog; time 0 does not.
            if(!viewModel.flag && shouldPopUpRate && cirTimesLimit == 5){
                val gp = AppVars.goodPct ?: 1.0
                if(ZLDevice.checkInferenceTime > 0 && ZLDevice.checkInferenceTime < 150
                    && AppVars.isProAccount && gp >= 0.9){
                    viewModel.flag = true
                    viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.WriteAReviewDialog)
                }
            }
        }
        // POST_NOTIFICATIONS is a runtime permission from API 33 on; the dialog flag is set only
        // while it is not granted and the launch-count key is at most 2, a missing key counting as
        // 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val shouldPopUpRate4227 = MyApp.sharedPref.getInt("appLaunchTimes4227", 1)
            if(Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && shouldPopUpRate4227 <= 2){

                AppVars.permissionUIFlagInfo.value = UIFlagInfo(UIFlag.AskNotificationPermissionDialog)
            }
        }

        // Dispatches on the action: the top-message action rebuilds the banner, and any other
        // action refreshes the focus timer.
        topMsgReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {

                if(intent.action == IntentActionName.TopMsgBroadcast.text){
                    showTopMessage()
                }else{
                    updateFocusTimer()
                }
            }
        }
        val filter = IntentFilter(IntentActionName.TopMsgBroadcast.text)
        // The same receiver instance is registered for both filters with RECEIVER_NOT_EXPORTED, so
        // other apps cannot deliver to it.
        ContextCompat.registerReceiver(requireContext(), topMsgReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        val filter2 = IntentFilter(IntentActionName.FocusRemainingTimeUpdatedBroadcast.text)
        ContextCompat.registerReceiver(requireContext(), topMsgReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Applies the stored insets once all views exist, since windowInsetsUpdated pads
        // scrollView.
        windowInsetsUpdated(ZLDevice.winInsets)
    }


    /**
     * Shows a full-width banner for AppVars.topMessageInfo, skipped when it is null, no user is
     * signed in, its text has fewer than two "|"-separated parts, or its id is already marked as
     * tapped.
     */
    fun showTopMessage(){
        zlPrint("showTopMessage")

        AppVars.topMessageInfo.let {

            if(it == null) return@let
            if(LCUser.currentUser() == null) return@let
            // For example "Hello|x" splits into two parts and shows "Hello", while "Hello" alone
            // is one part and shows nothing.
            if(it.second.split("|").size < 2) return@let
            if(MyApp.sharedPref.getBoolean("topMsgTapped${it.first}", false)) return@let

            // Removes any earlier banner first so repeated broadcasts never stack two.
            contentLayout.removeView(topMessageButton)
            topMessageButton = ZLButton(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(0,dpToPxS(38))
                id = View.generateViewId()
                bgColor = ZLColor.blueSoft
                radius = dpToPxS(6).toFloat()
                textView.maxLines = 1
                textView.setPadding(dpToPxS(14),dpToPx(1),dpToPxS(14),0)
                setMainFont(textView, 18f, bold = true)
                textView.gravity = Gravity.CENTER
                buttonText = it.second.split("|")[0]
                addIcon(R.drawable.ic_thicker_arrow,
                    ButtonIconPosition.Right, dpToPxS(12), dpToPxS(8))
                setOnClickListener {
                    this@HomeFragment.contentLayout.removeView(topMessageButton)
                    // Re-reads the id at tap time; if the message was cleared meanwhile, the tap
                    // only removes the banner.
                    val topMsgId = AppVars.topMessageInfo?.first ?: return@setOnClickListener
                    // Records the tap per message id so this message is not shown again, while a
                    // message with a new id still appears.
                    MyApp.sharedPref.edit().putBoolean("topMsgTapped${topMsgId}", true).apply()
                    // Index 10 of HomeFragmentAction handles the tap.
                    HomeFragmentAction(this@HomeFragment, 10)()
                }
            }

            contentLayout.addView(topMessageButton)
            // Spans the content width with 12dp side margins at the top, sharing the release-notes
            // button's top anchor.
            ConstraintSet().apply {
                clone(contentLayout)
                connect(topMessageButton!!.id, TOP, PARENT_ID, TOP)
                connect(topMessageButton!!.id, LEFT, PARENT_ID, LEFT, dpToPxS(12))
                connect(topMessageButton!!.id,RIGHT, PARENT_ID, RIGHT, dpToPxS(12))
                applyTo(contentLayout)
            }
        }
    }
    /**
     * Stops the online-counter task and the blinking while the screen is not in front; onResume
     * restarts both.
     */
    override fun onPause() {
        super.onPause()
        zlPrint("home onPause")
        // Removes every pending callback before dropping the handler so OnlineUserCounter does not
        // run after pause.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        onlineUserAmountLabel.stopBlink()
        shouldAbortDownloadAvatar = false
        shouldAbortDownloadAvatar = false
    }

    /**
     * Clears any leftover handler, creates one on the main looper, and schedules OnlineUserCounter
     * after 1ms.
     */
    override fun onResume() {
        super.onResume()
        zlPrint("home onResume")
        handler?.removeCallbacksAndMessages(null)
        handler = null
        handler = Handler(Looper.getMainLooper())
        handler?.postDelayed(OnlineUserCounter(this), 1)
        // Blinks the label between full coffeeDeep and 20% of its opacity, with 1000 as the period
        // argument.
        onlineUserAmountLabel.startBlink(ZLColor.coffeeDeep, withAlpha(ZLColor.coffeeDeep, 0.2F), 1000)
    }

    /**
     * The left nav button opens the drawer instead of going back, and does nothing when the
     * signature check fails.
     */
    override fun popBackIfCan() {
        if(AppVars.isValidSignature()){
            MyApp.mainActivity?.openDrawer(true)
        }
    }

    /**
     * Shows the remaining focus time when secondsToTimeString returns text and focus is on;
     * otherwise hides the label and clears the time.
     */
    fun updateFocusTimer(){

        zlPrint("focusManager.remainingTime: ${focusManager.remainingTime}")
        val str = secondsToTimeString(focusManager.remainingTime)

        if(str != null && focusManager.isFocusOn()){
            if(focusLabel?.visibility == View.INVISIBLE){
                focusLabel?.visibility = View.VISIBLE
            }
            focusTimeLabel?.text = str
        }else{
            // INVISIBLE keeps the label's space in the nav bar, so the layout does not shift when
            // focus toggles.
            focusLabel?.visibility = View.INVISIBLE
            focusTimeLabel?.text = ""
        }
    }
    /**
     * A single unregisterReceiver call removes the receiver from both filters it was registered
     * with.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        friendsButton = null
        topMsgReceiver?.let{
            requireContext().unregisterReceiver(it)
        }
        zlPrint("home onDestroyView")
    }
}
