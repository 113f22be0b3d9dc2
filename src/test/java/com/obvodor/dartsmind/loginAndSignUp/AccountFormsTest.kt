/*
 * Robolectric tests that feed the account screens bad input: blank fields, a wrong or unknown
 * login, a taken username, a wrong current password and short or self-owned invite codes. Each
 * test drives the real fragments through the helpers in AccountsTest.kt (open, fill, tap,
 * dialogView, toastId, newUser, startLoggedIn). It then checks two things: that the error appears
 * as TextInputLayout error text or as the toast string id in AppVars.toastInfoFlag, and that
 * nothing changed. That means LCUser.currentUser() and the matching TestServer.server records stay
 * as they were.
 */
package com.obvodor.dartsmind.loginAndSignUp

import android.widget.EditText
import androidx.core.os.bundleOf
import cn.leancloud.LCUser
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.getServerResetDataKey
import com.obvodor.dartsmind.await
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.idleUntil
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The mistakes the account forms check for: empty fields, wrong passwords, taken names, bad codes. */
@RunWith(RobolectricTestRunner::class)
class AccountFormsTest {
    /**
     * Runs before every test. Clearing toastInfoFlag keeps a toast left over from an earlier test
     * from satisfying a toastId() check here.
     */
    @Before
    fun noToast() {
        // The property is only read, so TestServer.server is evaluated before startApp() runs in
        // the test.
        TestServer.server
        AppVars.toastInfoFlag.postValue(null)
    }

    @Test
    fun logInWithEmptyFieldsMarksBothAndSendsNothing() {
        val activity = startApp()
        val login = activity.open(R.id.action_global_login)
        // Whitespace-only input must count as empty, so both fields are expected to get their
        // empty-field errors.
        login.fill("   ", " ")
        login.requireView().tap(activity.getString(R.string.login))
        // Destructuring takes the first two TextInputLayouts in layout order, which is the user
        // field and then the password field.
        val (user, password) = login.requireView().all<TextInputLayout>()
        assertEquals(activity.getString(R.string.emptyEmailOrUsername), user.error)
        assertEquals(activity.getString(R.string.emptyPassword), password.error)
        // Nobody may end up logged in after the rejected form.
        assertNull(LCUser.currentUser())
    }

    @Test
    fun logInTellsAWrongPasswordFromAnUnknownUser() {
        // The user is registered with the default password secret12, so "wrongpass" below hits an
        // existing account.
        val name = newUser()
        val activity = startApp()
        val login = activity.open(R.id.action_global_login)
        login.fill(name, "wrongpass")
        login.requireView().tap(activity.getString(R.string.login))
        // A wrong password for an existing name must give passwordIncorrect. An unknown name must
        // give a different toast, userDoesNotExist.
        idleUntil { toastId() == R.string.passwordIncorrect }
        // The "nobody" prefix makes a username that newUser never created.
        login.fill("nobody$name", "secret12")
        login.requireView().tap(activity.getString(R.string.login))
        idleUntil { toastId() == R.string.userDoesNotExist }
        assertNull(LCUser.currentUser())
    }

    @Test
    fun forgotPasswordForAnUnknownEmail() {
        val activity = startApp()
        activity.open(R.id.action_global_login).requireView().tap(activity.getString(R.string.forgetPassword))
        // single() fails the test unless the forgot-password dialog has exactly one EditText.
        dialogView().all<EditText>().single().setText("nobody.here@example.com")
        dialogView().tap(activity.getString(R.string.confirm))
        idleUntil { toastId() == R.string.userWithThisEmailNotExist }
    }

    @Test
    fun profileSettingsWithNoUserOpensWithoutACrash() {
        val activity = startApp()
        // startApp() leaves no user logged in, so the settings screen must cope with a null
        // current user.
        assertNull(LCUser.currentUser())
        val settings = activity.open(R.id.profileSettings_destination)
        // isResumed is only true if the fragment got through its lifecycle without throwing.
        assertTrue(settings.isResumed)
    }

    @Test
    fun signUpWithEmptyFieldsMarksEachOne() {
        val activity = startApp()
        val signUp = activity.open(R.id.action_global_signUp)
        signUp.requireView().tap(activity.getString(R.string.signUp))
        val errors = signUp.requireView().all<TextInputLayout>().map { it.error?.toString() }
        // The errors are compared as a list in layout order (email, username, password), so a
        // reordered form or a missing error fails here.
        assertEquals(listOf(R.string.emptyEmail, R.string.emptyUsername, R.string.emptyPassword).map { activity.getString(it) }, errors)
    }

    @Test
    fun signUpWithATakenUsernameStaysLoggedOut() {
        val name = newUser()
        val activity = startApp()
        val signUp = activity.open(R.id.action_global_signUp)
        // The username is the existing one in capitals, so the expected usernameIsTaken toast
        // means names are compared without regard to case.
        signUp.fill("other$name@example.com", name.uppercase(), "secret12")
        signUp.requireView().tap(activity.getString(R.string.signUp))
        idleUntil { toastId() == R.string.usernameIsTaken }
        assertNull(LCUser.currentUser())
        // A query filtered on the new email must find zero users, so no half-made account was
        // stored.
        assertEquals(0, TestServer.server.query("_User", JsonObject().apply { addProperty("email", "other$name@example.com") }).size)
    }

    @Test
    fun changeUsernameToATakenOneKeepsTheOldName() {
        val taken = newUser()
        val name = newUser()
        val activity = startLoggedIn(name)
        activity.open(R.id.profileSettings_destination).requireView().tap(activity.getString(R.string.username))
        // The dialog is captured now because dialogView() always reads the latest dialog.
        val dialog = shownDialog
        dialogView().all<EditText>().single().setText(taken.uppercase())
        dialogView().tap(activity.getString(R.string.confirm))
        // The taken-name error is shown on the dialog's own field, not as a toast.
        idleUntil { dialogView().all<TextInputLayout>().single().error == activity.getString(R.string.usernameIsTaken) }
        assertTrue(dialog.isShowing)
        assertEquals(name, LCUser.currentUser()!!.username)
        // Both the cached LCUser and the server record must still carry the old name.
        assertEquals(name, TestServer.server.get("_User", LCUser.currentUser()!!.objectId)!!["username"].asString)
    }

    @Test
    fun changePasswordWithAWrongCurrentOneChangesNothing() {
        val name = newUser()
        val activity = startLoggedIn(name)
        activity.open(R.id.profileSettings_destination).requireView().tap(activity.getString(R.string.password))
        dialogView().tap(activity.getString(R.string.changePassword))
        // The dialog holds two EditTexts in layout order: the current password, then the new one.
        val (old, new) = dialogView().all<EditText>()
        old.setText("notmine1"); new.setText("brandnew9")
        dialogView().tap(activity.getString(R.string.confirm))
        // Index 0 is the current-password field, and it is the one that must carry the error.
        idleUntil { dialogView().all<TextInputLayout>()[0].error == activity.getString(R.string.passwordIncorrect) }
        // Logging in again with the original password is the check that the password did not
        // change.
        LCUser.logIn(name, "secret12").await()
    }

    @Test
    fun resetStatsWithAWrongPasswordResetsNothing() {
        val name = newUser()
        val activity = startLoggedIn(name)
        val id = LCUser.currentUser()!!.objectId
        val page = activity.open(R.id.resetStats_destination, bundleOf("playerId" to id))
        // The game row is found by the plain GameX01.value text.
        page.requireView().tap(GameName.GameX01.value)
        dialogView().all<EditText>().single().setText("notmine1")
        dialogView().tap(activity.getString(R.string.resetStats))
        idleUntil { toastId() == R.string.passwordIncorrect }
        // The reset marker for X01 (key from getServerResetDataKey with null) must still be absent
        // from the user record.
        assertNull(TestServer.server.get("_User", id)!![getServerResetDataKey(GameName.GameX01, null)])
    }

    @Test
    fun deleteAccountWithAWrongPasswordKeepsTheAccount() {
        val name = newUser()
        val activity = startLoggedIn(name)
        val id = LCUser.currentUser()!!.objectId
        val page = activity.open(R.id.deleteAccount_destination)
        // The delete button's text is the warning sign, a space and the uppercased deleteAccount
        // string.
        page.requireView().tap("⚠️ " + activity.getString(R.string.deleteAccount).uppercase())
        dialogView().all<EditText>().single().setText("notmine1")
        dialogView().tap(activity.getString(R.string.deleteAccount))
        idleUntil { toastId() == R.string.passwordIncorrect }
        // Both the server record and the local session must survive the wrong password.
        assertNotNull(TestServer.server.get("_User", id))
        assertEquals(id, LCUser.currentUser()?.objectId)
    }

    @Test
    fun inviteRefusesAShortCodeAndTheUsersOwnCode() {
        val name = newUser()
        val activity = startLoggedIn(name)
        val id = LCUser.currentUser()!!.objectId
        // This invite code is created by the user themselves, so redeeming it must be refused.
        TestServer.server.create("InviteInfo", JsonObject().apply { addProperty("code", "ZZ9YY"); addProperty("creator", id) })
        val invite = activity.open(R.id.action_global_invite)
        val field = invite.requireView().all<EditText>().single()
        // Three characters is too short. The invalidCode toast is asserted right away without
        // idleUntil, so this rejection happens without a server round trip.
        field.setText("ZZ9")
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertEquals(R.string.invalidCode, toastId())
        // Set directly rather than posted, so the flag is clear at once and the next check can
        // only pass on a fresh toast.
        AppVars.toastInfoFlag.value = null
        field.setText("ZZ9YY")
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        // The user's own five-character code is looked up and still rejected as invalidCode.
        idleUntil { toastId() == R.string.invalidCode }
        // No invitedBy field may be written after the refused code.
        assertNull(TestServer.server.get("_User", id)!!["invitedBy"])
    }
}
