/*
 * Shows one player's statistics screen: a nav bar with the avatar, the upper-cased name and a
 * right button, a four-segment control, and one stats page per game family inside contentLayout. A
 * selection on the segment control calls navTapped, which hides the other pages, builds the chosen
 * page on first use, points its stats views back at this fragment as their StatsModelDelegate, and
 * stores the index in the fragment-scoped view model. Pages read their data through the delegate
 * getters, so it survives view recreation. Broadcasts either reset a game's model at once or queue
 * game names that the next onViewCreated resets. Dialogs open by setting uiFlagInfo and close by
 * setting it back to null.
 */
package com.obvodor.dartsmind.statsPage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.AvatarManager
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.setAvatar
import com.obvodor.dartsmind.appSupport.showChangePhotoSheetDialog
import com.obvodor.dartsmind.appSupport.showSelectAndEditPhotoPage
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.ChangeUsernameDialog
import com.obvodor.dartsmind.views.PlayerAvatar
import com.obvodor.dartsmind.zlSupport.ZLBarButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLNavBar
import com.obvodor.dartsmind.zlSupport.ZLPopMenu
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference

/**
 * 玩家统计主界面 — 容纳 x01 / Cricket / 练习 / 派对 四类统计页面。
 *
 * 功能概览：
 * - 顶部导航栏展示选中玩家头像、名称；右侧按钮 SelfUser → 跳转个人设置，SelfLocal → 弹出管理菜单
 * - 导航栏中的分段控制器在 x01 / Cricket / 练习 / 派对 四种游戏模式间切换
 * - 每种游戏类型有独立的统计视图和 ViewModel
 * - 监听广播处理：重置统计、删除单局/整场、头像变更、昵称变更
 * - 管理菜单支持修改玩家昵称、修改头像、重置统计
 */
class PlayerStatsFragment
    : ZLEmptyNavFragment(true), StatsModelDelegate {

    /* ====== UI 成员变量 ====== */
    private lateinit var avatar: PlayerAvatar
    // Rebuilt on every onViewCreated. It is lateinit, so reading it before the first view creation
    // throws.
    private lateinit var mainNavSeg: ZLSegmentedControl

    /* ====== 四类游戏的统计页面（lazy 创建，第一次切换时初始化） ====== */
    private var x01StatsPage: X01StatsPageGeneral? = null
    // Each page stays null until its segment is first selected, and onDestroyView sets it back to
    // null. A recreated view therefore builds fresh pages, and the ?.visibility calls in navTapped
    // skip pages that do not exist yet.
    private var cricketStatsPageContainer: CricketStatsPageContainer? = null
    private var practiceStatsPage: PracticeStatsPage? = null
    private var partyStatsPage: PartyStatsPage? = null

    /* ====== ViewModel（Fragment 作用域，playerId 取自参数） ====== */
    private val viewModel: PlayerStatsViewModel by viewModels {
        // The factory runs on the first access to viewModel. It reads the "playerId" argument, and
        // the non-null assertion throws if that argument is missing. The model is scoped to the
        // fragment, not its view, so the queued deletions, nav indices and scroll pairs stored in
        // it outlive onDestroyView.
        PlayerStatsViewModelFactory(arguments?.getString("playerId")!!)
    }

    /* ====== Broadcast Receivers ====== */
    // 长生命周期广播：监听重置统计、删除单局/整场事件，在 onCreate 注册、onDestroy 注销
    private var mMessageReceiverLongLife: BroadcastReceiver? = null

    // 短生命周期广播：监听头像变更、昵称变更，在 onViewCreated 注册、onDestroyView 注销
    private var mMessageReceiver: BroadcastReceiver? = null

    /* ========== 生命周期 ========== */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 注册长生命周期广播，接收重置统计、删除游戏记录的事件
        mMessageReceiverLongLife = object : BroadcastReceiver() {
            // Lives from onCreate to onDestroy, so it still reacts while the view is destroyed,
            // for example while another destination is shown. In every handled branch, a missing
            // "gameName" extra makes onReceive return without doing anything.
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    IntentActionName.ResetStatsDoneBroadcast.text -> {
                        // 有玩家被重置了统计，清理 ViewModel 中对应游戏的数据
                        val gameNameString =
                            intent.getStringExtra("gameName") ?: return
                        val gameName = GameName.fromValue(gameNameString)
                        // Resets the matching model at once. The two deletion branches below only
                        // queue the game name instead.
                        resetViewModelFor(gameName)
                    }
                    IntentActionName.LegsAreDeletedBroadcast.text -> {
                        // 有单局被删除，标记该游戏名，下次 onViewCreated 时重置对应统计
                        val gameNameString =
                            intent.getStringExtra("gameName") ?: return
                        val gameName = GameName.fromValue(gameNameString)
                        // Only records the name. The model reset and the clearing of cache
                        // timestamps happen on the next onViewCreated. Several deletions of the
                        // same game collapse into one entry, because the collection is a set.
                        legOrMatchDeleted(gameName)
                    }
                    IntentActionName.MatchIsDeletedBroadcast.text -> {
                        // 有整场比赛被删除，同上
                        val gameNameString =
                            intent.getStringExtra("gameName") ?: return
                        val gameName = GameName.fromValue(gameNameString)
                        legOrMatchDeleted(gameName)
                    }
                    else -> return
                }
            }
        }
        // Flag 4 = ContextCompat.RECEIVER_NOT_EXPORTED
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiverLongLife,
            IntentFilter(IntentActionName.ResetStatsDoneBroadcast.text),
            4
        )
        // The same receiver object is registered once per action, each time with a one-action
        // filter. The when in onReceive dispatches on the action, and the single
        // unregisterReceiver in onDestroy removes all three filters together.
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiverLongLife,
            IntentFilter(IntentActionName.LegsAreDeletedBroadcast.text),
            4
        )
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiverLongLife,
            IntentFilter(IntentActionName.MatchIsDeletedBroadcast.text),
            4
        )
    }

    // Runs on every view creation, including when the user returns from another destination.
    // Queued deletions are therefore applied here before any page is built and reads its model.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 如果存在被删除的游戏记录，进入时重置对应游戏的统计缓存
        if (viewModel.deleteLegOrMatchGameNames.isNotEmpty()) {
            // Each queued game is reset through the same dispatch that the reset-stats broadcast
            // uses.
            for (s in viewModel.deleteLegOrMatchGameNames) {
                resetViewModelFor(s)
            }
            // Runs once per batch, after all models are reset, not once per game name.
            CachePolicyManager.resetAllQueryTimeStamps()
            // Assigning a new empty set means this block is skipped on the next view creation
            // unless another deletion broadcast arrives first.
            viewModel.deleteLegOrMatchGameNames = mutableSetOf() // 重置标志集合
        }

        // ---- 设置导航栏内容 ----
        navBar.setBackgroundColor(ZLColor.navBarColor)

        // Computed once per view creation. The right-button lambda, the icon choice and the
        // local-player label all use this value.
        val playerType = getPlayerTypeById(viewModel.playerId)

        // 右侧按钮：SelfUser → 设置图标（跳转个人设置），SelfLocal → 更多图标（弹出菜单）
        val iconIdForRightButton =
            if (playerType == PlayerType.SelfUser) R.drawable.ic_settings
            else R.drawable.popup_menu_h
        // SelfUser gets the settings icon. Every other player type gets the popup-menu icon, even
        // though only SelfLocal acts on a tap.
        val rightButton = ZLBarButton(requireContext(), iconIdForRightButton).apply {
            id = View.generateViewId()
        }
        // The lambda captures playerType. Any type other than SelfUser or SelfLocal falls through
        // both branches, so a tap on the button then does nothing.
        navBar.setRightButton(rightButton) {
            doIfPageActive {
                if (playerType == PlayerType.SelfUser) {
                    val action = PlayerStatsFragmentDirections.actionPlayerStatsToProfileSettings()
                    findNavController().navigate(action)
                } else if (playerType == PlayerType.SelfLocal) {
                    showPopMenu()
                }
            }
        }

        // 构造四段式切换器（x01 / Cricket / Practice / Party）
        mainNavSeg = ZLSegmentedControl(
            requireContext(),
            listOf(getString(R.string.x01), getString(R.string.cricket), getString(R.string.practice), getString(R.string.party)),
            28,
            rippleColor = ZLColor.grayRipple_deep,
            maxRatio = navRatio
        ).apply {
            // Width 328 dp and height 30 dp, scaled through dpToPxS with navRatio. The radius and
            // font size below use the same scaling.
            layoutParams = ConstraintLayout.LayoutParams(
                dpToPxS(328, navRatio), dpToPxS(30, navRatio)
            )
            id = View.generateViewId()
            bgColor = ZLColor.zoneT
            radius = dpToPxS(20, navRatio).toFloat()
            fontSize = dpToPxS(18, navRatio)
            // navTapped is reached only through this lambda, so pages are built only when the
            // control reports a selection.
            onSelectLambda = { index, _ -> navTapped(index) }
        }
        navBar.addView(mainNavSeg)

        // 根据屏幕方向调整切换器的约束
        val segConstraints: ConstraintSet = ConstraintSet().apply {
            // clone copies the constraints already on the nav bar's children. applyTo below then
            // keeps them and only adds the new links for the segment control.
            clone(navBar)
            // 竖屏：水平居中并贴近底部
            // 横屏：水平、垂直居中
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait: linking both left and right to the parent centres the control
                // horizontally, and the bottom link holds it 8 dp (scaled) above the bar's bottom
                // edge.
                connect(mainNavSeg.id, ConstraintSet.LEFT, navBar.id, ConstraintSet.LEFT)
                connect(mainNavSeg.id, ConstraintSet.RIGHT, navBar.id, ConstraintSet.RIGHT)
                connect(mainNavSeg.id, ConstraintSet.BOTTOM, navBar.id, ConstraintSet.BOTTOM, dpToPxS(8, navRatio))
            } else {
                // Landscape: linking all four sides to the parent centres the control both
                // horizontally and vertically within the nav bar.
                connect(mainNavSeg.id, ConstraintSet.LEFT, navBar.id, ConstraintSet.LEFT)
                connect(mainNavSeg.id, ConstraintSet.RIGHT, navBar.id, ConstraintSet.RIGHT)
                connect(mainNavSeg.id, ConstraintSet.TOP, navBar.id, ConstraintSet.TOP)
                connect(mainNavSeg.id, ConstraintSet.BOTTOM, navBar.id, ConstraintSet.BOTTOM)
            }
        }
        // Must run after addView, so the constraints apply to a child that already exists in
        // navBar.
        segConstraints.applyTo(navBar)

        // ---- 设置导航栏上的头像（点击不可交互，纯展示） ----
        avatar = PlayerAvatar(requireContext(), dpToPxS(24, navRatio), viewModel.playerId).apply {
            // A generated id is needed because the ConstraintSets below refer to the avatar by id.
            id = View.generateViewId()
            strokeWidth = dpToPx(1)
            strokeColor = withAlpha(ZLColor.grayLight, .5f)
        }
        // Loads the picture for this playerId into the avatar's image view. Later changes arrive
        // through the short-lived receiver, which calls avatar.update().
        setAvatar(avatar.avatarImage, viewModel.playerId)
        avatar.tinyCloud?.visibility = INVISIBLE // 隐藏头像上的云端标记
        avatar.isEnabled = false  // 不可点击
        // With clipping turned off, children may draw beyond their own bounds and the nav bar's
        // outline instead of being cut off.
        navBar.clipChildren = false
        navBar.clipToOutline = false
        navBar.addView(avatar)

        // ---- 设置导航栏上的玩家名称 ----
        val playerName = TextView(requireContext()).apply {
            // The height equals ZLNavBar.navBarH, so Gravity.CENTER below centres the text
            // vertically within a box as tall as the bar.
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ZLNavBar.navBarH
            )
            id = View.generateViewId()
            setTextColor(Color.WHITE)
            setPadding(0, dpToPx(1), 0, 0)
            setMainFont(22F, navRatio)
            gravity = Gravity.CENTER
            // Read once per view creation and upper-cased. A rename that arrives later through
            // UsernameChangedBroadcast is upper-cased the same way.
            text = getPlayerNameById(requireContext(), viewModel.playerId).uppercase()
            maxLines = 1
        }
        navBar.addView(playerName)

        // ---- 设置导航栏上的"本地玩家"标签（仅 SelfLocal） ----
        if (playerType == PlayerType.SelfLocal) {
            // Only SelfLocal players get this half-transparent, small-font label.
            val localPlayerLabel = TextView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                id = View.generateViewId()
                setTextColor(withAlpha(Color.WHITE, .5f))
                setMainFont(9F, navRatio)
                text = getString(R.string.localPlayer).uppercase()
            }
            this.navBar.addView(localPlayerLabel)

            // "本地玩家"标签：顶部距头像顶部 20dp，与玩家名称左对齐
            val labelConstraints = ConstraintSet().apply {
                clone(this@PlayerStatsFragment.navBar)
                // The label's top sits 20 dp (scaled) below the avatar's top. Its left edge is
                // offset 1 dp from the name's left edge.
                connect(localPlayerLabel.id, ConstraintSet.TOP, avatar.id, ConstraintSet.TOP, dpToPxS(20, navRatio))
                connect(localPlayerLabel.id, ConstraintSet.LEFT, playerName.id, ConstraintSet.LEFT, dpToPxS(1, navRatio))
            }
            // Applied before titleConstraints, which clones navBar again and so carries these
            // label links forward.
            labelConstraints.applyTo(navBar)
        }

        // ---- 约束头像和昵称的对齐 ----
        val titleConstraints = ConstraintSet().apply {
            // Each ConstraintSet here clones the current layout just before it is applied, so
            // links set by earlier sets, such as the segment and label links, are kept.
            clone(navBar)
            // Tying both the top and the bottom of the avatar to the name's box centres the avatar
            // vertically on the name, whose height is navBarH.
            connect(avatar.id, ConstraintSet.TOP, playerName.id, ConstraintSet.TOP)
            connect(avatar.id, ConstraintSet.BOTTOM, playerName.id, ConstraintSet.BOTTOM)
            // Anchors the name, and through the two links above also the avatar, to the top of
            // contentContainer.
            connect(playerName.id, ConstraintSet.TOP, navBar.contentContainer.id, ConstraintSet.TOP)
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏：头像与昵称组成水平 packed 链，在导航栏中居中
                connect(avatar.id, ConstraintSet.LEFT, navBar.id, ConstraintSet.LEFT)
                // The avatar's right links to the name's left with a 6 dp (scaled) gap. The next
                // line links the name back to the avatar, which closes the two-way link a chain
                // needs.
                connect(avatar.id, ConstraintSet.RIGHT, playerName.id, ConstraintSet.LEFT, dpToPxS(6, navRatio))
                connect(playerName.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT)
                connect(playerName.id, ConstraintSet.RIGHT, navBar.id, ConstraintSet.RIGHT)
                // The packed style keeps the avatar and the name together as one group centred in
                // the bar. A longer name widens the group on both sides.
                setHorizontalChainStyle(avatar.id, ConstraintSet.CHAIN_PACKED)
                setHorizontalChainStyle(playerName.id, ConstraintSet.CHAIN_PACKED)
            } else {
                // 横屏：头像距内容容器左侧 46dp，昵称紧跟头像右侧
                connect(avatar.id, ConstraintSet.LEFT, navBar.contentContainer.id, ConstraintSet.LEFT, dpToPxS(46, navRatio))
                connect(playerName.id, ConstraintSet.LEFT, avatar.id, ConstraintSet.RIGHT, dpToPxS(6, navRatio))
            }
        }
        // Overrides the layout with the full set cloned above, so the segment and label
        // constraints remain in force.
        titleConstraints.applyTo(navBar)
        // 头像右侧约束到主标题左侧
        val containerConstraints = ConstraintSet().apply {
            // This set targets navBar.contentContainer, so it is cloned from that container and
            // applied to it, not to navBar.
            clone(navBar.contentContainer)
            connect(avatar.id, ConstraintSet.RIGHT, navBar.mainTitleView.id, ConstraintSet.LEFT, dpToPxS(4, navRatio))
        }
        containerConstraints.applyTo(navBar.contentContainer)

        // ---- 恢复上次选中的主导航页签 ----
        mainNavSeg.currentIndex = viewModel.mainNavIndex

        // 监听 UI Flag：驱动对话框和弹窗的显示（SimpleAlert / RenamePlayer / ChangePhoto）
        viewModel.uiFlagInfo.observe(viewLifecycleOwner) { uiFlagInfo ->
            uiFlagInfo?.let { propsOfFlag ->
                when (propsOfFlag.flag) {
                    // 要求改名：展示修改昵称对话框
                    UIFlag.RenamePlayerDialog -> showRenamePlayerDialog()
                    // 要求改头像：展示头像选择弹窗
                    UIFlag.ChangePhotoSheetDialog ->
                        requireContext().showChangePhotoSheetDialog(propsOfFlag.info!!)
                    // 简单提示：显示简单提示对话框
                    UIFlag.SimpleAlertDialog -> showSimpleAlertDialog(propsOfFlag.info!!)
                    else -> {}
                }
            }
        }
        // 延迟 100ms 恢复练习页、派对页的滚动位置
        delay(100L) { restoreScrollPositions(this) }

        // ---- 注册短生命周期广播：头像/昵称变更 ----
        mMessageReceiver = object : BroadcastReceiver() {
            // Registered per view and unregistered in onDestroyView, because it writes to the
            // avatar and to the playerName TextView created by this view creation.
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    // 修改头像对话框被关闭（无论确认还是取消），清除标志位
                    IntentActionName.ChangePhotoSheetDialogRemovedBroadcast.text -> {
                        // LiveData hands its last value to each new observer. A leftover
                        // ChangePhotoSheetDialog flag would reopen the sheet the next time
                        // onViewCreated observes uiFlagInfo, so it is set to null here.
                        viewModel.uiFlagInfo.value = null
                    }
                    // 本地玩家自定义头像变更，刷新头像
                    IntentActionName.LocalPlayerCustomAvatarChangedBroadcast.text -> {
                        // Redraws the avatar from the current avatar data. The same call is used
                        // for the image-data broadcast below.
                        avatar.update()
                    }
                    // 头像图片数据更新，刷新头像
                    IntentActionName.AvatarImageDataUpdatedBroadcast.text -> {
                        // Same handling as a custom-avatar change. Both actions share one update
                        // path.
                        avatar.update()
                    }
                    // 昵称修改后刷新导航栏标题
                    IntentActionName.UsernameChangedBroadcast.text -> {
                        // A broadcast without a "newName" extra leaves the title unchanged.
                        val newName = intent.getStringExtra("newName")
                        if (newName != null) {
                            // Upper-cased to match the formatting applied when the view was built.
                            playerName.text = newName.uppercase()
                        }
                    }
                }
            }
        }
        // 注册变更广播
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiver,
            IntentFilter(IntentActionName.ChangePhotoSheetDialogRemovedBroadcast.text),
            4
        )
        // As with the long-lived receiver, one object carries four one-action filters. A single
        // unregisterReceiver call drops them all.
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiver,
            IntentFilter(IntentActionName.LocalPlayerCustomAvatarChangedBroadcast.text),
            4
        )
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiver,
            IntentFilter(IntentActionName.AvatarImageDataUpdatedBroadcast.text),
            4
        )
        ContextCompat.registerReceiver(
            requireContext(),
            mMessageReceiver,
            IntentFilter(IntentActionName.UsernameChangedBroadcast.text),
            4
        )

        // 按当前窗口 insets 设置内容区内边距
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    /**
     * 标记某个游戏名的记录已被删除（单局或整场），
     * 下次 onViewCreated 时会触发对应统计缓存的重置。
     */
    private fun legOrMatchDeleted(gameNameString: GameName) {
        // Can run while no view exists. The view model is scoped to the fragment, so the name is
        // still stored until the next onViewCreated.
        viewModel.deleteLegOrMatchGameNames.add(gameNameString)
    }

    /**
     * 主导航分段控制器点击回调。
     * 根据选中的页签切换可见的统计页面：
     * - 0：x01
     * - 1：Cricket
     * - 2：Practice
     * - 3：Party
     * 任意选中状态，都会隐藏其他页面
     */
    private fun navTapped(navIndex: Int) {
        // Example: index 2 hides the x01 and Cricket pages, builds PracticeStatsPage on the first
        // tap only, shows it, and then hides the party page. An index outside 0 to 3 matches no
        // branch, but it is still saved as mainNavIndex.
        when (navIndex) {
            0 -> {
                // x01 页面：如果未初始化，创建并添加到界面
                cricketStatsPageContainer?.visibility = INVISIBLE
                practiceStatsPage?.visibility = INVISIBLE
                partyStatsPage?.visibility = INVISIBLE

                // SelfLocal players get X01StatsPageLocal and all other types get X01StatsPage.
                // Both are held through the shared X01StatsPageGeneral type.
                if (x01StatsPage == null) {
                    x01StatsPage =
                        (if (getPlayerTypeById(viewModel.playerId) == PlayerType.SelfLocal) {
                            X01StatsPageLocal(requireContext(), viewModel.playerId, navRatio)
                        } else {
                            X01StatsPage(requireContext(), viewModel.playerId, navRatio)
                        }).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            id = View.generateViewId()
                            // The page holds the fragment only through a WeakReference, so this
                            // reference does not keep the fragment reachable.
                            delegate = WeakReference(this@PlayerStatsFragment)
                            // Each page is added to contentLayout only once. Later taps just
                            // toggle visibility, so a page keeps its views and scroll offset while
                            // the user switches tabs.
                            contentLayout.addView(this)
                        }
                }
                x01StatsPage?.visibility = VISIBLE
            }

            1 -> {
                // Cricket 页面：包含标准 Cricket 和"其他 Cricket"子导航
                x01StatsPage?.visibility = INVISIBLE
                practiceStatsPage?.visibility = INVISIBLE
                partyStatsPage?.visibility = INVISIBLE

                if (cricketStatsPageContainer == null) {
                    cricketStatsPageContainer =
                        CricketStatsPageContainer(requireContext(), viewModel.playerId).apply {
                            // The standard Cricket page and all four views of the other-Cricket
                            // page get the delegate, because each reads its own model through it.
                            cricketStatsPage.delegate = WeakReference(this@PlayerStatsFragment)
                            otherCricketStatsPage.noScoreCricketStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                            otherCricketStatsPage.tacticStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                            otherCricketStatsPage.randomCricketStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                            otherCricketStatsPage.cutThroatStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                            contentLayout.addView(this)
                            // Restores the sub-tab that onDestroyView saved, so a recreated
                            // Cricket page opens on the sub-tab the user last had.
                            subNav.selectedIndex = viewModel.cricketContainerNavIndex
                        }
                }
                cricketStatsPageContainer?.visibility = VISIBLE
            }

            2 -> {
                // Practice 页面：包含多种练习模式
                x01StatsPage?.visibility = INVISIBLE
                cricketStatsPageContainer?.visibility = INVISIBLE

                if (practiceStatsPage == null) {
                    // All twelve practice views are given the delegate before the page is added to
                    // contentLayout.
                    practiceStatsPage = PracticeStatsPage(requireContext(), viewModel.playerId).apply {
                        atcStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        jdcStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        checkout41to60StatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        catch40StatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        practice99StatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        nineDartsDoubleOutStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        rtwStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        bobs27StatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        randomCheckoutStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        practice170StatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        cricketCountUpStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        countUpStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        contentLayout.addView(this)
                    }
                }
                practiceStatsPage?.visibility = VISIBLE
                // Hidden after practice is shown, unlike the other branches, which hide first.
                // Only the party and practice pages are touched here, so the visible result is the
                // same.
                partyStatsPage?.visibility = INVISIBLE
            }

            3 -> {
                // Party 页面：包含派对模式游戏
                x01StatsPage?.visibility = INVISIBLE
                cricketStatsPageContainer?.visibility = INVISIBLE
                practiceStatsPage?.visibility = INVISIBLE

                if (partyStatsPage == null) {
                    // All six party views are given the delegate before the page is added to
                    // contentLayout.
                    partyStatsPage = PartyStatsPage(requireContext(), viewModel.playerId).apply {
                        hammerCricketStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        halfItStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        killerStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        shanghaiStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        bermudaStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        gotchaStatsView.delegate = WeakReference(this@PlayerStatsFragment)
                        contentLayout.addView(this)
                    }
                }
                partyStatsPage?.visibility = VISIBLE
            }
        }
        // Stored on the fragment-scoped model, so the next onViewCreated can restore the same tab
        // after the view is rebuilt.
        viewModel.mainNavIndex = navIndex // 记录选中的主导航页签，下次 restore 用
    }

    /**
     * 统计被重置或比赛记录被删除后，清空 ViewModel 中对应游戏类型的缓存数据。
     * 注意要区分 x01 类型（因为 GameName 多个值对应同一个 x01 统计页面）。
     */
    private fun resetViewModelFor(gameName: GameName) {
        // 根据游戏名称分发到对应的 ViewModel 重置
        if (GameType.x01Types.contains(gameName)) {
            // Every x01 variant shares one X01StatsPageModel, so a reset for any x01 game name
            // clears the whole x01 page model.
            viewModel.x01StatsPageModel.reset()
        } else if (gameName == GameName.StandardCricket) {
            viewModel.cricketStatsPageModel.reset()
        } else if (gameName == GameName.AroundTheClock) {
            viewModel.atcStatsViewModel.reset()
        } else if (gameName == GameName.Checkout41to60) {
            viewModel.checkout41to60StatsViewModel.reset()
        } else if (gameName == GameName.Practice99) {
            viewModel.practice99StatsViewModel.reset()
        } else {
            // Every other game name goes through getSimpleStatsViewModel. A name with no mapping
            // there gets a newly created, unstored SimpleStatsViewModel, so its reset changes
            // nothing that is kept.
            getSimpleStatsViewModel(gameName).reset()
        }
    }

    /* ---- 弹出菜单（仅 SelfLocal 玩家使用） ---- */

    /**
     * 弹出菜单选项：
     * - 修改昵称：展示改名对话框
     * - 更换头像：有自定义头像时弹出更换头像选项，没有时直接进入选择并编辑照片页面
     * - 重置统计：跳转到重置统计页面
     */
    private fun showPopMenu() {
        // The displayed titles are also the keys that handlePopMenuSelection matches on. Two
        // resources with identical text would send both items to the first matching branch.
        val list = ArrayList<String>().apply {
            add(getString(R.string.renamePlayer))
            add(getString(R.string.changePhoto))
            add(getString(R.string.resetStats))
        }
        // The menu is attached to mainLayout with a blurred background and is positioned near the
        // right nav button.
        ZLPopMenu(requireContext(), list).apply {
            id = View.generateViewId()
            closeToRightNav() // 菜单靠近右侧导航按钮
            setBlurBg(mainLayout) // 添加模糊背景
            mainLayout.addView(this)
            // Only the title is used. The index is ignored.
            onSelectLambda = { _, itemTitle ->
                doIfPageActive { handlePopMenuSelection(itemTitle, this@PlayerStatsFragment) }
            }
        }
    }

    /* ---- 对话框管理 ---- */

    /** 显示修改昵称对话框，使用 ChangeUsernameDialog */
    private fun showRenamePlayerDialog() {
        // Only SelfUser requires a logged-in LCUser. Without one, the method returns before
        // building the dialog, so no dialog appears.
        if (getPlayerTypeById(viewModel.playerId) == PlayerType.SelfUser) {
            if (LCUser.currentUser() == null) {
                return // 未登录，不允许修改昵称
            }
        }
        // The completion callback clears the flag, which keeps the observer from showing the
        // dialog again when the view is recreated.
        showDialog(ChangeUsernameDialog(requireContext(), viewModel.playerId) {
            // 对话框结束后清除 UI Flag
            viewModel.uiFlagInfo.value = null
        }.dialog)
    }

    /** 显示一个简单的信息确认对话框 */
    private fun showSimpleAlertDialog(message: String) {
        // The flag is cleared from the cancel listener of the alert.
        showDialog(AppDialogCreator.simpleAlertDialog(requireContext(), message).apply {
            setOnCancelListener { viewModel.uiFlagInfo.value = null }
        })
    }

    /* ========== StatsModelDelegate 接口实现 ==========
     * 以下方法让子统计页面通过 delegate 从 Fragment 的 ViewModel 获取数据
     */
    override fun getSimpleStatsViewModel(gameName: GameName): SimpleStatsViewModel {
        // Each mapped name returns an instance held by the view model, so its data survives view
        // recreation. The else branch builds a new SimpleStatsViewModel on every call.
        return when (gameName) {
            GameName.NoScoreCricket -> viewModel.noScoreCricketStatsViewModel
            GameName.Tactic -> viewModel.tacticStatsViewModel
            GameName.RandomCricket -> viewModel.randomCricketStatsViewModel
            GameName.CutThroat -> viewModel.cutThroatStatsViewModel
            GameName.JDC -> viewModel.jdcStatsViewModel
            GameName.Catch40 -> viewModel.catch40StatsViewModel
            GameName.NineDartsDoubleOut -> viewModel.nineDartsDoubleOutStatsViewModel
            GameName.RoundTheWorld -> viewModel.rtwStatsViewModel
            GameName.Bobs27 -> viewModel.bobs27StatsViewModel
            GameName.RandomCheckout -> viewModel.randomCheckoutViewModel
            GameName.Practice170 -> viewModel.practice170StatsViewModel
            GameName.CricketCountUp -> viewModel.cricketCountUpStatsViewModel
            GameName.CountUp -> viewModel.countUpStatsViewModel
            GameName.HammerCricket -> viewModel.hammerCricketStatsViewModel
            GameName.HalfIt -> viewModel.halfItStatsViewModel
            GameName.Killer -> viewModel.killerStatsViewModel
            GameName.Shanghai -> viewModel.shanghaiStatsViewModel
            GameName.Bermuda -> viewModel.bermudaStatsViewModel
            GameName.Gotcha -> viewModel.gotchaStatsViewModel
            else -> SimpleStatsViewModel()
        }
    }

    // These getters read the view model on each access, so pages always reach the instance that
    // the current view model holds.
    override val x01StatsPageModel: X01StatsPageModel get() = viewModel.x01StatsPageModel
    override val cricketStatsPageModel: CricketStatsPageModel get() = viewModel.cricketStatsPageModel
    override val checkout41to60StatsViewModel: Checkout41to60StatsViewModel get() = viewModel.checkout41to60StatsViewModel
    override val practice99StatsViewModel: Practice99StatsViewModel get() = viewModel.practice99StatsViewModel
    override val aTCStatsViewModel: ATCStatsViewModel get() = viewModel.atcStatsViewModel

    /* ========== 生命周期 ========== */

    override fun onDestroyView() {
        // Also runs on a configuration change. The steps below save the UI state that
        // onViewCreated and restoreScrollPositions read back.
        super.onDestroyView()

        // 注销短生命周期广播
        mMessageReceiver?.let {
            // A single call removes all four filters registered in onViewCreated.
            requireContext().unregisterReceiver(it)
        }

        // 保存非持久化的 UI 状态到 ViewModel，重建视图时恢复
        viewModel.cricketContainerNavIndex = cricketStatsPageContainer?.subNav?.selectedIndex ?: viewModel.cricketContainerNavIndex
        // Only built pages record their position. An unbuilt page leaves the previously saved pair
        // in the view model unchanged.
        practiceStatsPage?.let {
            // Pair(Boolean, Int) - 第一个值：当前是否为竖屏；第二个值：滚动位置 Y
            // 同时记录屏幕方向，恢复时据此换算滚动位置
            viewModel.practicePageScrollY = Pair(ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT, it.scrollView.scrollY)
            // Logs the saved offset to standard output.
            println("onDestroyView ---> practicePageScrollY: ${it.scrollView.scrollY}")
        }
        partyStatsPage?.let {
            // Pair(Boolean, Int) - 第一个值：当前是否为竖屏；第二个值：滚动位置 Y
            // 同时记录屏幕方向，恢复时据此换算滚动位置
            viewModel.partyPageScrollY = Pair(ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT, it.scrollView.scrollY)
            // Logs the saved offset to standard output.
            println("onDestroyView ---> partyPageScrollY: ${it.scrollView.scrollY}")
        }

        // 清除各统计页面的引用
        x01StatsPage = null
        // Dropping the page references together with the view means the next view creation builds
        // new pages inside its own contentLayout.
        cricketStatsPageContainer = null
        practiceStatsPage = null
        partyStatsPage = null
    }

    // Pairs with the three registrations made in onCreate.
    override fun onDestroy() {
        super.onDestroy()
        // 注销长生命周期广播
        mMessageReceiverLongLife?.let {
            // One call removes all three long-lived filters.
            requireContext().unregisterReceiver(it)
        }
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        // A bottom inset of at least AppVars.dotNavH is kept clear as bottom padding. A smaller
        // inset, for example 10 when dotNavH is 24, gives zero bottom padding. The left and right
        // padding always come from ZLDevice.uiInsetL and uiInsetR.
        if (insets.bottom >= AppVars.dotNavH) {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, insets.bottom)
        } else {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)
        }
    }

    // These helpers receive the fragment as a parameter because companion functions have no
    // instance. Being inside the class, they can still read private members such as viewModel and
    // the page fields.
    companion object {
        /** 恢复练习页和派对页的滚动位置（onViewCreated 后延迟 100ms 调用） */
        private fun restoreScrollPositions(thisFragment: PlayerStatsFragment) {
            // Runs 100 ms after onViewCreated. If the practice page has not been built by then, or
            // nothing was saved for it, this part is skipped.
            val practicePage = thisFragment.practiceStatsPage
            // Pair(Boolean, Int) - 第一个值：之前是否为竖屏；第二个值：滚动位置 Y
            val practiceScrollYPair = thisFragment.viewModel.practicePageScrollY
            if (practicePage != null && practiceScrollYPair != null) {
                // 同方向原样还原；方向改变时按 2:1 比例换算
                val oriWasPortrait = practiceScrollYPair.first
                val y = practiceScrollYPair.second
                // Examples: a saved (true, 800) restored in landscape scrolls to 400, and a saved
                // (false, 300) restored in portrait scrolls to 600. When the orientation is
                // unchanged, the saved y is used as it is.
                if (oriWasPortrait) {
                    if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        practicePage.scrollView.scrollTo(0, y)
                    } else {
                        // toInt() truncates, so odd offsets lose half a pixel. For example, 801
                        // becomes 400.
                        practicePage.scrollView.scrollTo(0, (y * .5).toInt())
                    }
                } else {
                    if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        practicePage.scrollView.scrollTo(0, y * 2)
                    } else {
                        practicePage.scrollView.scrollTo(0, y)
                    }
                }
            }

            // Same rule as the practice page above, applied to the party page and its own saved
            // pair.
            val partyPage = thisFragment.partyStatsPage
            // Pair(Boolean, Int) - 第一个值：之前是否为竖屏；第二个值：滚动位置 Y
            val partyScrollYPair = thisFragment.viewModel.partyPageScrollY
            if (partyPage != null && partyScrollYPair != null) {
                // 同方向原样还原；方向改变时按 2:1 比例换算
                val oriWasPortrait = partyScrollYPair.first
                val y = partyScrollYPair.second
                if (oriWasPortrait) {
                    if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        partyPage.scrollView.scrollTo(0, y)
                    } else {
                        partyPage.scrollView.scrollTo(0, (y * .5).toInt())
                    }
                } else {
                    if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        partyPage.scrollView.scrollTo(0, y * 2)
                    } else {
                        partyPage.scrollView.scrollTo(0, y)
                    }
                }
            }
        }

        /**
         * PopMenu 选择处理。
         * 通过菜单选项的标题文本判断用户选择了哪项操作：
         *
         * 1. 修改昵称 → 设置 RenamePlayerDialog 标志，由 uiFlagInfo 的观察者弹出改名对话框
         * 2. 更换头像 →
         *    - SelfUser：已登录且无自定义头像则直接进入编辑页，否则弹出更换头像选项
         *    - SelfLocal：无自定义头像则直接进入编辑页，否则弹出更换头像选项
         * 3. 重置统计 → 跳转到重置页面
         */
        private fun handlePopMenuSelection(itemTitle: String, thisFragment: PlayerStatsFragment) {
            // Matches on the localized title text fetched at call time. A title that equals none
            // of the three strings does nothing.
            when (itemTitle) {
                // 要求改名
                thisFragment.getString(R.string.renamePlayer) -> {
                    // Only sets the flag. The uiFlagInfo observer in onViewCreated opens the
                    // rename dialog.
                    thisFragment.viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.RenamePlayerDialog)
                }

                // 要求换头像
                thisFragment.getString(R.string.changePhoto) -> {
                    // Looked up again from the id, because the companion has no access to the
                    // playerType captured in onViewCreated.
                    val playerType = getPlayerTypeById(thisFragment.viewModel.playerId)
                    when (playerType) {
                        PlayerType.SelfUser -> {
                            // 通过 AvatarManager 访问头像数据（以 LCUser 的 objectId 作为 key）
                            val objectId = LCUser.currentUser()?.objectId

                            // With no logged-in user, objectId is null and the code takes the else
                            // branch, which opens the sheet instead of the photo editor.
                            if (objectId != null && AvatarManager.avatar(objectId) == null) {
                                // 当前没有自定义头像，直接进入拍照/选择页面
                                thisFragment.requireContext()
                                    .showSelectAndEditPhotoPage(thisFragment.viewModel.playerId)
                            } else {
                                // 弹出更换头像选项
                                thisFragment.viewModel.uiFlagInfo.value = UIFlagInfo(
                                    UIFlag.ChangePhotoSheetDialog,
                                    thisFragment.viewModel.playerId
                                )
                            }
                        }

                        // Local players keep their custom image in
                        // AppVars.localPlayerCustomAvatarImage, keyed by playerId, instead of
                        // going through AvatarManager.
                        PlayerType.SelfLocal -> {
                            // 检查是否有自定义头像数据
                            val targetCustomImg =
                                AppVars.localPlayerCustomAvatarImage[thisFragment.viewModel.playerId]
                            // With no entry for this playerId, the user goes straight to photo
                            // selection, because there is no current image to offer choices about.
                            if (targetCustomImg == null) {
                                // 无自定义图像，直接进入编辑页
                                thisFragment.requireContext()
                                    .showSelectAndEditPhotoPage(thisFragment.viewModel.playerId)
                            } else {
                                // 有自定义图像，弹出更换头像选项
                                thisFragment.viewModel.uiFlagInfo.value = UIFlagInfo(
                                    UIFlag.ChangePhotoSheetDialog,
                                    thisFragment.viewModel.playerId
                                )
                            }
                        }

                        else -> thisFragment.viewModel.uiFlagInfo.value = UIFlagInfo(
                            UIFlag.ChangePhotoSheetDialog,
                            thisFragment.viewModel.playerId
                        )
                    }
                }
                // 进入重置统计页面
                thisFragment.getString(R.string.resetStats) -> {
                    // Passes the playerId as the argument of the reset-stats destination. When the
                    // reset finishes, the long-lived receiver sees ResetStatsDoneBroadcast and
                    // clears the matching model.
                    val action =
                        PlayerStatsFragmentDirections.actionPlayerStatsToResetStats(thisFragment.viewModel.playerId)
                    // Navigates from this fragment's controller, so the reset page is pushed on
                    // top of the stats screen.
                    thisFragment.findNavController().navigate(action)
                }
            }
        }
    }
}
