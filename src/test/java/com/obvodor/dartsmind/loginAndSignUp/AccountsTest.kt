/*
 * Shared test helpers plus Robolectric tests of the account flows when they succeed. Each test
 * acts through the UI and then checks both the screen and the stored records on TestServer.server.
 * The helpers find views by walking the view tree, tap by text, read the latest Robolectric
 * dialog, and advance the main looper so delayed work runs. They also read the toast string id,
 * create users straight on the server, and log in with LCUser. startLoggedIn must call startApp()
 * before LCUser.logIn, and tests that change the JVM default Locale restore it in finally. The
 * tests cover username and email login, sign-up, logout, profile edits, stats reset, account
 * deletion, avatar upload, the pro and coin screens and invite codes.
 */
package com.obvodor.dartsmind.loginAndSignUp

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.google.gson.JsonObject
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.await
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.idleUntil
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Locale
import java.util.UUID

/**
 * Depth-first, each view before its children. A non-ViewGroup yields just itself. Example: a
 * LinearLayout holding a TextView and a FrameLayout with a Button yields [LinearLayout, TextView,
 * FrameLayout, Button].
 */
fun tree(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())

/** Every view of a class under this one, in layout order. */
inline fun <reified T : View> View.all(): List<T> = tree(this).filterIsInstance<T>()

/** Taps the view that shows [text] (its nearest clickable ancestor, as a finger would). */
fun View.tap(text: String) {
    // first() below fails the test if no view shows the text.
    val found = withText(text)
    // A clickable match is preferred. Otherwise the first match is the starting point for the
    // climb.
    var v: View = found.firstOrNull { it.isClickable } ?: found.first()
    // Climbs parent by parent until a clickable view is reached, so a label inside a clickable row
    // taps the row.
    while (!v.isClickable) v = v.parent as View
    v.performClick()
    // the app's cool-downs (a tapped page or dialog ignores taps for a moment) run on the clock
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
}

/** The dialog shown last (the start alert is the first one). */
fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

/**
 * Tests hold on to this Dialog to check isShowing after it is dismissed or replaced by a later
 * one.
 */
val shownDialog: Dialog get() = ShadowDialog.getLatestDialog()

/** Like idleUntil, but the app's clock moves on too (the deletion staggers its steps with delays). */
fun idleUntilWithClock(timeoutMs: Long = 20_000, done: () -> Boolean) {
    // The timeout is wall-clock time. Each round moves the main looper clock 100 ms so delayed
    // posts run, and sleeps 5 ms so work on other threads can progress. With the default of
    // 20_000, about 200 rounds or more fit before check throws "timed out".
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

/**
 * Null when no toast is set, so comparisons against an id are simply false.
 */
fun toastId() = AppVars.toastInfoFlag.value?.stringId

/** A user stored on the stand-in server (as the sign-up screen creates it). */
fun newUser(password: String = "secret12"): String {
    // "u" plus the first 8 hex characters of a random UUID, e.g. "u3f2a9c1b". The name is all
    // lowercase, so uppercasing it changes only the case.
    val name = "u" + UUID.randomUUID().toString().replace("-", "").take(8)
    // Creates the account directly on the server. Nobody is logged in by this call.
    TestServer.server.signUp(JsonObject().apply {
        addProperty("username", name); addProperty("email", "$name@example.com"); addProperty("password", password)
        addProperty("displayName", name); addProperty("isPro", false); addProperty("createdFromOS", "android")
    })
    return name
}

/**
 * single() fails unless exactly one user has this username.
 */
fun userOnServer(name: String) = TestServer.server.query("_User", JsonObject().apply { addProperty("username", name) }).single()

/** Starts the app (which logs out) and logs [name] in through the stand-in. */
fun startLoggedIn(name: String, password: String = "secret12"): MainActivity {
    // startApp() comes first so its logout cannot undo the login that follows.
    val activity = startApp()
    LCUser.logIn(name, password).await()
    return activity
}

/**
 * zip pairs EditTexts in layout order with the texts and drops any surplus on either side. For
 * example, fill("a", "b") on a form with three fields leaves the third untouched.
 */
fun Fragment.fill(vararg texts: String) = requireView().all<EditText>().zip(texts).forEach { (e, t) -> e.setText(t) }

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @Test
    fun logInByUsernameKeepsNoPasswordOnTheDeviceAndClosesTheForm() {
        val name = newUser()
        val activity = startApp()
        val login = activity.open(R.id.action_global_login)
        // Surrounding spaces and capitals are typed, so the login is expected to trim and
        // lowercase the username.
        login.fill(" ${name.uppercase()} ", "secret12")
        login.requireView().tap(activity.getString(R.string.login))
        idleUntil { LCUser.currentUser() != null }
        assertEquals(name, LCUser.currentUser()!!.username)
        // After a successful login no password may be kept in the game-settings preferences.
        assertNull(MyApp.sharedPref_gameSettings.getString("storedPassword", null))
        // The login form removes itself once the user is in.
        idleUntil { !login.isAdded }
    }

    @Test
    fun logInByEmail() {
        val name = newUser()
        val activity = startApp()
        val login = activity.open(R.id.action_global_login)
        // Email login with a mixed-case address must still resolve to the same server objectId.
        login.fill("${name.uppercase()}@Example.com", "secret12")
        login.requireView().tap(activity.getString(R.string.login))
        idleUntil { LCUser.currentUser() != null }
        assertEquals(userOnServer(name)["objectId"].asString, LCUser.currentUser()!!.objectId)
    }

    /** A device in Turkish: the typed capital I lowercases to the stored i, not to a dotless one. */
    @Test
    fun logInByUsernameOnATurkishDevice() {
        // The name starts with "i" so its uppercase begins with a capital I.
        val name = "i" + UUID.randomUUID().toString().replace("-", "").take(8)
        TestServer.server.signUp(JsonObject().apply {
            addProperty("username", name); addProperty("email", "$name@example.com"); addProperty("password", "secret12")
            addProperty("displayName", name); addProperty("isPro", false); addProperty("createdFromOS", "android")
        })
        val activity = startApp()
        val saved = Locale.getDefault()
        // Set after startApp(), so only the login input handling runs under Turkish rules.
        Locale.setDefault(Locale("tr", "TR"))
        try {
            val login = activity.open(R.id.action_global_login)
            // Locale.ROOT gives a plain capital I. Lowercasing that under Turkish rules gives a
            // dotless i that would not match the stored name.
            login.fill(name.uppercase(Locale.ROOT), "secret12")
            login.requireView().tap(activity.getString(R.string.login))
            idleUntil { LCUser.currentUser() != null }
            assertEquals(name, LCUser.currentUser()!!.username)
        } finally {
            // The default Locale is JVM-wide, so leaving it Turkish would leak into later tests.
            Locale.setDefault(saved)
        }
    }

    @Test
    fun forgotPasswordSendsTheResetEmail() {
        val name = newUser()
        val activity = startApp()
        val login = activity.open(R.id.action_global_login)
        login.requireView().tap(activity.getString(R.string.forgetPassword))
        val dialog = shownDialog
        // Padded and with an uppercase domain; the preference key below expects the trimmed,
        // lowercased address.
        dialogView().all<EditText>().single().setText(" $name@EXAMPLE.com ")
        dialogView().tap(activity.getString(R.string.confirm))
        idleUntil { toastId() == R.string.passwordResetEmailSent }
        // A sent reset email closes the dialog.
        assertFalse(dialog.isShowing)
        // The send time is recorded under a key that ends in the normalised email.
        assertTrue(MyApp.sharedPref.contains("resetPasswordEmailSentTime$name@example.com"))
    }

    @Test
    fun signUpStoresTheUserAndLogsIn() {
        val name = "n" + UUID.randomUUID().toString().replace("-", "").take(8)
        val activity = startApp()
        val signUp = activity.open(R.id.action_global_signUp)
        // The password is typed with a space, which the final login shows is dropped.
        signUp.fill("$name@example.com", name.uppercase(), "pass 1234")
        signUp.requireView().tap(activity.getString(R.string.signUp))
        idleUntil { LCUser.currentUser() != null }
        val stored = userOnServer(name)
        // The user is found by the lowercase name while displayName keeps the typed capitals.
        assertEquals(name.uppercase(), stored["displayName"].asString)
        assertEquals("$name@example.com", stored["email"].asString)
        assertEquals(false, stored["isPro"].asBoolean)
        assertEquals(stored["objectId"].asString, LCUser.currentUser()!!.objectId)
        // the password as typed, without its space
        LCUser.logIn(name, "pass1234").await()
    }

    /** Sign-up on a device in Turkish: an email and a username with a capital I are stored with a plain i. */
    @Test
    fun signUpOnATurkishDevice() {
        val name = "i" + UUID.randomUUID().toString().replace("-", "").take(8)
        val activity = startApp()
        val saved = Locale.getDefault()
        Locale.setDefault(Locale("tr", "TR"))
        try {
            val signUp = activity.open(R.id.action_global_signUp)
            signUp.fill("${name.uppercase(Locale.ROOT)}@example.com", name.uppercase(Locale.ROOT), "secret12")
            signUp.requireView().tap(activity.getString(R.string.signUp))
            idleUntil { LCUser.currentUser() != null }
            val stored = userOnServer(name)
            assertEquals("$name@example.com", stored["email"].asString)
            assertEquals(stored["objectId"].asString, LCUser.currentUser()!!.objectId)
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun logOutFromProfileSettings() {
        val name = newUser()
        val activity = startLoggedIn(name)
        // The cast gives access to recyclerView, where the logout row lives.
        val settings = activity.open(R.id.profileSettings_destination) as com.obvodor.dartsmind.ProfileSettingsFragment
        settings.recyclerView.tap(activity.getString(R.string.logout))
        // The confirm button in the logout dialog carries the same logout text.
        dialogView().tap(activity.getString(R.string.logout))
        assertNull(LCUser.currentUser())
        // Logging out must leave no user and no stored password.
        assertNull(MyApp.sharedPref_gameSettings.getString("storedPassword", null))
    }

    @Test
    fun changeUsernameSavesItOnTheUser() {
        val name = newUser()
        val activity = startLoggedIn(name)
        val settings = activity.open(R.id.profileSettings_destination)
        settings.requireView().tap(activity.getString(R.string.username))
        val dialog = shownDialog
        // Expected result: the username is lowercased with inner spaces collapsed ("new name…").
        // The displayName keeps its case but is trimmed and collapsed to "New Name…".
        dialogView().all<EditText>().single().setText("  New  Name$name ")
        dialogView().tap(activity.getString(R.string.confirm))
        idleUntil { !dialog.isShowing }
        val id = LCUser.currentUser()!!.objectId
        assertEquals("new name$name", TestServer.server.get("_User", id)!!["username"].asString)
        assertEquals("New Name$name", TestServer.server.get("_User", id)!!["displayName"].asString)
    }

    @Test
    fun changeEmailSavesItOnTheUser() {
        val name = newUser()
        val activity = startLoggedIn(name)
        val settings = activity.open(R.id.profileSettings_destination)
        settings.requireView().tap(activity.getString(R.string.email))
        // The email row first opens a choice dialog. The dialog with the field comes after
        // changeEmail, so shownDialog is captured only then.
        dialogView().tap(activity.getString(R.string.changeEmail))
        val dialog = shownDialog
        dialogView().all<EditText>().single().setText("other$name@example.com")
        dialogView().tap(activity.getString(R.string.confirm))
        idleUntil { !dialog.isShowing }
        assertEquals("other$name@example.com", TestServer.server.get("_User", LCUser.currentUser()!!.objectId)!!["email"].asString)
        assertEquals(R.string.emailChangedSuccessfully, toastId())
    }

    @Test
    fun changePasswordLetsTheNewOneLogIn() {
        val name = newUser()
        val activity = startLoggedIn(name)
        val settings = activity.open(R.id.profileSettings_destination)
        settings.requireView().tap(activity.getString(R.string.password))
        // As with email, changePassword opens a second dialog, and that one holds the two fields.
        dialogView().tap(activity.getString(R.string.changePassword))
        val dialog = shownDialog
        val (old, new) = dialogView().all<EditText>()
        old.setText("secret12"); new.setText("brandnew9")
        dialogView().tap(activity.getString(R.string.confirm))
        idleUntil { !dialog.isShowing }
        assertEquals(R.string.passwordChangedSuccessfully, toastId())
        LCUser.logIn(name, "brandnew9").await()
    }

    @Test
    fun resetStatsOfOneGameAfterThePasswordCheck() {
        val name = newUser()
        val activity = startLoggedIn(name)
        val id = LCUser.currentUser()!!.objectId
        val game = com.obvodor.dartsmind.gameLogic.logicHelper.GameName.GameX01
        val className = game.serverLegInfoClassName()
        // Saves one leg record for this player that ended a minute ago. vsType separates local
        // from online legs.
        fun leg(vsType: String) = LCObject(className).apply {
            put("legEndDate", java.util.Date(System.currentTimeMillis() - 60_000)); put("playerIds", listOf(id)); put("vsType", vsType)
        }.saveInBackground().await().objectId
        val local = leg(com.obvodor.dartsmind.gameLogic.logicHelper.VsType.AtLocal.text)
        val online = leg(com.obvodor.dartsmind.gameLogic.logicHelper.VsType.Internet.text)
        val page = activity.open(R.id.resetStats_destination, bundleOf("playerId" to id))
        // Here the game row is tapped by its uppercased name.
        page.requireView().tap(game.value.uppercase())
        val dialog = shownDialog
        dialogView().all<EditText>().single().setText("secret12")
        dialogView().tap(activity.getString(R.string.resetStats))
        idleUntil { toastId() == R.string.resetStatsSuccessfully }
        assertFalse(dialog.isShowing)
        // A successful reset writes the X01 reset marker on the user.
        assertNotNull(TestServer.server.get("_User", id)!![com.obvodor.dartsmind.appSupport.getServerResetDataKey(game, null)])
        // The local leg must be deleted outright.
        idleUntil { TestServer.server.get(className, local) == null }
        // The online leg is kept, but the user's id must be added to its deleteLegPlayerIds.
        idleUntil { TestServer.server.get(className, online)!!["deleteLegPlayerIds"]?.toString()?.contains(id) == true }
    }

    @Test
    fun resetAllStatsFromTheMenuClearsTheLegsOfEveryGame() {
        val name = newUser()
        val activity = startLoggedIn(name)
        val id = LCUser.currentUser()!!.objectId
        val games = com.obvodor.dartsmind.gameLogic.logicHelper.GameType.allGames
        // One leg goes into the first game's class and one into the last's, so a reset-all that
        // misses either end of allGames fails.
        val legs = listOf(games.first(), games.last()).map { game ->
            game.serverLegInfoClassName() to LCObject(game.serverLegInfoClassName()).apply {
                put("legEndDate", java.util.Date()); put("playerIds", listOf(id)); put("vsType", com.obvodor.dartsmind.gameLogic.logicHelper.VsType.AtLocal.text)
            }.saveInBackground().await().objectId
        }
        val page = activity.open(R.id.resetStats_destination, bundleOf("playerId" to id)) as com.obvodor.dartsmind.ResetStatsFragment
        (page.navBar.all<com.obvodor.dartsmind.zlSupport.ZLBarButton>().last().parent as View).performClick()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        page.requireView().tap(activity.getString(R.string.resetAllStats))
        dialogView().all<EditText>().single().setText("secret12")
        dialogView().tap(activity.getString(R.string.resetAllStats))
        // The deletion steps are delayed, so the looper clock must move until isLoading turns
        // false.
        idleUntilWithClock { page.viewModel.isLoading.value == false }
        for ((className, legId) in legs) assertNull(TestServer.server.get(className, legId))
        // Reset-all also writes the X01 reset marker.
        assertNotNull(TestServer.server.get("_User", id)!![com.obvodor.dartsmind.appSupport.getServerResetDataKey(com.obvodor.dartsmind.gameLogic.logicHelper.GameName.GameX01, null)])
    }

    @Test
    fun deleteAccountRemovesTheUserAndLogsOut() {
        val name = newUser()
        val activity = startLoggedIn(name)
        val id = LCUser.currentUser()!!.objectId
        val page = activity.open(R.id.deleteAccount_destination)
        page.requireView().tap("⚠️ " + activity.getString(R.string.deleteAccount).uppercase())
        dialogView().all<EditText>().single().setText("secret12")
        dialogView().tap(activity.getString(R.string.deleteAccount))
        // The clock variant is needed because deletion staggers its steps with delays.
        idleUntilWithClock { LCUser.currentUser() == null }
        // The server record must be gone as well as the session.
        assertNull(TestServer.server.get("_User", id))
        assertEquals(R.string.deleteAccountSuccessfully, toastId())
    }

    @Test
    fun changePhotoUploadsTheCroppedAvatarAsAnLCFile() {
        val name = newUser()
        val activity = startLoggedIn(name)
        // a gallery app that answers the picker with a 400 px photo
        val pick = android.content.Intent(android.content.Intent.ACTION_PICK)
            .setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // Registers an app for ACTION_PICK so the picker intent resolves instead of finding no
        // handler.
        org.robolectric.Shadows.shadowOf(activity.packageManager).addResolveInfoForIntent(pick, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "gallery"; this.name = "Gallery" }
        })
        val file = java.io.File.createTempFile("photo", ".png")
        // A fixed seed makes the 400×300 pixel data the same on every run.
        val random = java.util.Random(1)
        val image = java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 400) for (y in 0 until 300) image.setRGB(x, y, random.nextInt())
        javax.imageio.ImageIO.write(image, "png", file)

        val settings = activity.open(R.id.profileSettings_destination)
        settings.requireView().tap(activity.getString(R.string.profilePhoto))
        dialogView().tap(activity.getString(R.string.chooseFromPhotos))
        // This is the picker intent the app launched for a result. Its action is checked before
        // the answer is fed back.
        val started = org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult
        assertEquals(android.content.Intent.ACTION_PICK, started.intent.action)
        // Answers the picker with the temp file's URI, as a gallery app would.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
        idle()
        // After the result, the navigation's primary fragment must be the photo editor.
        val edit = activity.navHostFragment!!.childFragmentManager.primaryNavigationFragment!!
        assertTrue(edit is com.obvodor.dartsmind.PhotoEditFragment)
        edit.requireView().tap(activity.getString(R.string.useImage))
        idleUntil { toastId() == R.string.profilePhotoUpdatedSuccessfully }
        // avatarPhoto holds a pointer whose objectId names a _File record. Its url is downloaded
        // and decoded.
        val photo = TestServer.server.get("_User", LCUser.currentUser()!!.objectId)!!["avatarPhoto"].asJsonObject
        val stored = TestServer.server.get("_File", photo["objectId"].asString)!!
        val bytes = java.net.URL(stored["url"].asString).readBytes()
        val avatar = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The 400×300 input must come back with its longest side at 240 px.
        assertEquals(240, maxOf(avatar.width, avatar.height))
        idleUntil { !edit.isAdded }
    }

    @Test
    fun upgradeToProShowsThatTheStoreCannotBeReached() {
        val name = newUser()
        val activity = startLoggedIn(name)
        val page = activity.open(R.id.action_global_upgradeToPro) as com.obvodor.dartsmind.UpgradeToProFragment
        // Without a reachable store the purchase section is still shown, with the cannot-connect
        // text and both buttons disabled.
        assertEquals(View.VISIBLE, page.purchaseSection.visibility)
        assertEquals(activity.getString(R.string.cannotConnectToGooglePlay), page.purchaseReminder.text.toString())
        assertFalse(page.actionButton.isEnabled)
        assertFalse(page.restoreButton.isEnabled)
        // isPro stays false on the server.
        assertEquals(false, TestServer.server.get("_User", LCUser.currentUser()!!.objectId)!!["isPro"].asBoolean)
    }

    @Test
    fun buyCoinsShowsDisabledItemsAndTheFreeCoinsForANewPro() {
        val name = newUser()
        // Created before login so the coins screen can read freeCoinsForNewPro, here 30.
        TestServer.server.create("AppSettings", JsonObject().apply { addProperty("freeCoinsForNewPro", 30) })
        val activity = startLoggedIn(name)
        val page = activity.open(R.id.action_global_buyCoins)
        // The label is getXFreeCoins formatted with 30 and uppercased. The test waits until a view
        // with that text is actually shown.
        idleUntil { page.requireView().withText(activity.getString(R.string.getXFreeCoins, 30).uppercase()).any { it.isShown } }
        val items = page.requireView().all<com.obvodor.dartsmind.coins.CoinButton>()
        // Exactly two coin items, all disabled, since no store is reachable.
        assertEquals(2, items.size)
        assertTrue(items.none { it.isEnabled })
        page.requireView().tap(activity.getString(R.string.getXFreeCoins, 30).uppercase())
        // Tapping the free-coins offer leads to the upgrade screen.
        assertTrue(activity.navHostFragment!!.childFragmentManager.primaryNavigationFragment is com.obvodor.dartsmind.UpgradeToProFragment)
    }

    @Test
    fun redeemingAFriendsCodeRewardsTheFriend() {
        val friend = newUser()
        val friendId = userOnServer(friend)["objectId"].asString
        // The friend owns the code AB3CD.
        TestServer.server.create("InviteInfo", JsonObject().apply { addProperty("code", "AB3CD"); addProperty("creator", friendId) })
        val name = newUser()
        val activity = startLoggedIn(name)
        val buy = activity.open(R.id.action_global_buyCoins)
        buy.requireView().tap(activity.getString(R.string.inviteFriendsToGetFreeCoins).uppercase())
        val invite = activity.navHostFragment!!.childFragmentManager.primaryNavigationFragment!!
        assertTrue(invite is com.obvodor.dartsmind.coins.InviteFragment)
        val field = invite.requireView().all<EditText>().single()
        // Typed in lowercase, so acceptance shows codes are matched without regard to case.
        field.setText("ab3cd")
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        idleUntil { toastId() == R.string.inviteCodeAccepted }
        // The redeeming user is linked to the friend.
        assertEquals(friendId, TestServer.server.get("_User", LCUser.currentUser()!!.objectId)!!["invitedBy"].asString)
        // The friend's coin count is polled until it reaches 10.
        idleUntil { TestServer.server.get("_User", friendId)!!["coins"]?.asInt == 10 }
        // The code's InviteInfo record must come to list the redeeming user's name.
        idleUntil { TestServer.server.query("InviteInfo", JsonObject().apply { addProperty("code", "AB3CD") }).single()["users"]?.toString()?.contains(name) == true }
    }

    /** Opens the invite screen; answers the signed-in user's code on the server once the screen shows it. */
    private fun openInviteAndShownCode(activity: MainActivity): String {
        val invite = activity.open(R.id.action_global_invite)
        val mine = JsonObject().apply { addProperty("creator", LCUser.currentUser()!!.objectId) }
        // Polls until an InviteInfo with this creator exists. single() below then requires exactly
        // one.
        idleUntil { TestServer.server.query("InviteInfo", mine).isNotEmpty() }
        val code = TestServer.server.query("InviteInfo", mine).single()["code"].asString
        // Returns only once the screen shows that same code.
        idleUntil { invite.requireView().withText(code).any { it.isShown } }
        return code
    }

    @Test
    fun inviteScreenShowsTheCodeAgainOnASecondVisit() {
        val activity = startLoggedIn(newUser())
        val code = openInviteAndShownCode(activity)
        // Leaves the invite screen before opening it again, so the second visit is a fresh
        // fragment.
        activity.navHostFragment!!.navController.popBackStack()
        val again = activity.open(R.id.action_global_invite)
        // The second visit shows the same code at once, without waiting.
        assertTrue(again.requireView().withText(code).any { it.isShown })
    }

    @Test
    fun afterALogoutTheNextUserGetsAnInviteCodeOfTheirOwn() {
        val activity = startLoggedIn(newUser())
        val codeOfA = openInviteAndShownCode(activity)
        val settings = activity.open(R.id.profileSettings_destination) as com.obvodor.dartsmind.ProfileSettingsFragment
        settings.recyclerView.tap(activity.getString(R.string.logout))
        dialogView().tap(activity.getString(R.string.logout))
        // A second new user is logged in without restarting the app, so any code kept from user A
        // would show up here.
        LCUser.logIn(newUser(), "secret12").await()
        // The screen must show a different code for the new user.
        assertNotEquals(codeOfA, openInviteAndShownCode(activity))
    }
}
