/*
 * Turns one two-argument callback into one of several screen actions, chosen by an integer kind
 * that is fixed at construction together with the object that receives it. invoke casts the stored
 * target and both arguments to the types its kind expects, so a mismatched target, a wrong
 * argument type, or a null cast to a non-null type throws at the cast. The kinds act on a checkout
 * guide page, the main activity's navigation, a stats-reset page, a player picker, and a web-view
 * page's contact item. Some branches do not act directly but set the value of shared AppVars
 * fields, either a UI flag or a toast info, for other code to react to.
 */
package com.obvodor.dartsmind.friends

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCUser
import com.obvodor.dartsmind.CheckoutGuideFragment
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.SelectPlayerFragment
import com.obvodor.dartsmind.WebViewFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.botAI.SetBotLeveDialog
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gamePage.AllPlayerStatsView
import com.obvodor.dartsmind.gameSettingsPage.SettingsBermuda
import com.obvodor.dartsmind.gameSettingsPage.SettingsBobs27
import com.obvodor.dartsmind.gameSettingsPage.SettingsCountUp
import com.obvodor.dartsmind.gameSettingsPage.SettingsCricket
import com.obvodor.dartsmind.gameSettingsPage.SettingsCricketCountUp
import com.obvodor.dartsmind.gameSettingsPage.SettingsHalfIt
import com.obvodor.dartsmind.gameSettingsPage.SettingsMatch
import com.obvodor.dartsmind.gameSettingsPage.SettingsPractice99
import com.obvodor.dartsmind.gameSettingsPage.SettingsRTW
import com.obvodor.dartsmind.gameSettingsPage.SettingsRandomCheckout
import com.obvodor.dartsmind.gameSettingsPage.SettingsShanghai
import com.obvodor.dartsmind.onlineGame.OnlineArenaFragment
import com.obvodor.dartsmind.statsPage.CricketStatsPageLocal
import com.obvodor.dartsmind.statsPage.HeatmapFragment
import com.obvodor.dartsmind.statsPage.X01StatsPageLocal
import com.obvodor.dartsmind.views.PreferenceSignal
import com.obvodor.dartsmind.views.TaggedActionRunner
import com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRound
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice
import java.lang.ref.WeakReference
import app.nav.WebViewNavDirections

/**
 * Two-argument callback that forwards to the handler selected by [kind], using [target] as receiver.
 */
class FunctionDispatcher(
    val target: Any,
    val kind: Int,
) : Function2<Any?, Any?, Any> {
    /**
     * p1 and p2 mean different things for each kind, and each branch's casts show the types it
     * expects; every branch returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        // Kinds 9 to 13 are matched; any other value does nothing.
        return when (kind) {
            9 -> {
                // Kind 9 stores the chosen position in the view model, loads the guide for it, and
                // then scrolls the list to index 0 so the new guide is shown from its first row.
                val f = target as CheckoutGuideFragment
                val from = p1 as Int
                p2 as Int
                f.viewModel.position = from
                f.loadGuide(from)
                f.recyclerView.scrollToPosition(0)
            }
            10 -> {
                // Kind 10: p1 is a navigation destination id and p2 an optional Bundle; nothing
                // happens at all unless the current destination is home.
                val activity = target as MainActivity
                val destinationId = p1 as Int
                val bundle = p2 as Bundle?
                if (activity.getCurrentDestinationId() == R.id.home_destination) {
                    // A bundle carrying a preferenceSignal string means a settings action rather
                    // than a navigation, so destinationId is ignored here; a signal that matches
                    // none of the cases below does nothing.
                    if (bundle?.getString("preferenceSignal") != null) {
                        when (bundle.getString("preferenceSignal")) {
                            // Dialog signals do not open the dialog here; they publish a
                            // UIFlagInfo through AppVars.globalUIFlagInfo, and other code shows
                            // it.
                            PreferenceSignal.OnlineGameACL.text ->
                                AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.OnlineGameACLDialog)
                            PreferenceSignal.FocusMode.text ->
                                AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.FocusModeDialog)
                            PreferenceSignal.RateTheApp.text -> activity.rateTheApp()
                            PreferenceSignal.FAQ.text -> {
                                val directions = WebViewNavDirections("FAQ", AppVars.faqURL, true)
                                // The safe calls skip navigation if the nav host fragment or its
                                // controller is null.
                                activity.navHostFragment?.findNavController()?.navigate(directions)
                            }
                            PreferenceSignal.FollowIns.text -> {
                                // Prefer the Instagram app, fall back to the browser
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/exampleapp"))
                                // Restricting the intent to that app package makes startActivity
                                // throw ActivityNotFoundException when the app is absent, which
                                // sends control to the browser fallback.
                                intent.setPackage("com.instagram.android")
                                try {
                                    activity.startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    // The fallback intent names no package, so any handler of the
                                    // web link may open it; if there is none, this second call
                                    // throws out of invoke.
                                    activity.startActivity(
                                        Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/exampleapp")),
                                    )
                                }
                            }
                        }
                    } else {
                        // With no signal, the left drawer is closed with animation before
                        // navigating.
                        activity.drawerLayout.closeDrawer(Gravity.LEFT, true)
                        // The destination is checked again right before navigate, so navigation
                        // only fires while still on home; a null bundle is passed to navigate as
                        // null arguments.
                        if (activity.getCurrentDestinationId() == R.id.home_destination) {
                            activity.navHostFragment?.navController?.navigate(destinationId, bundle)
                        }
                    }
                }
                Unit
            }
            11 -> {
                val f = target as ResetStatsFragment
                p1 as Int
                // Kind 11: p2 is the tapped item's title, which is wrapped with the fragment in a
                // TaggedActionRunner and handed to the fragment's doIfPageActive.
                val itemTitle = p2 as String
                f.doIfPageActive(TaggedActionRunner(itemTitle, f, 5))
                Unit
            }
            12 -> {
                val f = target as SelectPlayerFragment
                // Kind 12: p1 is a player id and p2 the new selection state; true adds that player
                // to the draggable view with a null second argument, and false removes it.
                val playerId = p1 as String
                val selected = p2 as Boolean
                if (selected) {
                    f.draggableView.addOnePlayer(playerId, null)
                } else {
                    f.draggableView.removeOnePlayer(playerId)
                }
                Unit
            }
            13 -> {
                val f = target as WebViewFragment
                p1 as Int
                val itemTitle = p2 as String
                val page: Fragment? = WeakReference(f).get()
                // Kind 13: only the item whose title equals the contactUs string starts an email;
                // any other title does nothing.
                if (page != null && itemTitle == page.getString(R.string.contactUs)) {
                    // Without a current LCUser, the report shows "-" as the username.
                    val username = LCUser.currentUser()?.username ?: "-"
                    val osVersion = Build.VERSION.RELEASE
                    val modelName = ZLDevice.modelName
                    // The body leaves blank lines for the user's description above a fixed block
                    // of app, account, OS and device details.
                    val emailBody = "\n(Please clearly describe the issue you\u2019re experiencing.)\n\n\n\n" +
                        "---------------------------------------------\n" +
                        "Do not delete the following information.\n" +
                        "---------------------------------------------\n" +
                        "ExampleApp version: 4.2.27\n" +
                        "ExampleApp username: " + username +
                        "\nOS version: Android " + osVersion +
                        "\nDevice model: " + modelName +
                        "\n---------------------------------------------\n"
                    // Subject and body are URI-encoded into the mailto link because raw spaces and
                    // line breaks are not valid in a URI.
                    val mailto = "mailto:support@mail.example?subject=" +
                        Uri.encode("ExampleApp Support") + "&body=" + Uri.encode(emailBody)
                    // ACTION_SENDTO with a mailto data URI targets mail apps; the address, subject
                    // and body also go in as extras for apps that read those instead of the URI.
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse(mailto)
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "ExampleApp Support")
                    intent.putExtra(Intent.EXTRA_TEXT, emailBody)
                    try {
                        page.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // When no app handles the mail intent, a toast info carrying the support
                        // address is published so the user can write to it by hand.
                        AppVars.actionToastInfoFlag.value = ActionToastInfo(
                            R.string.pleaseSendEmailToX,
                            listOf("support@mail.example"),
                        )
                    }
                }
                Unit
            }
            // The handlers of the other kinds now sit in their own classes as lambdas.
            else -> Unit
        }
    }
}
