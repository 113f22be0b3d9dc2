/*
 * Renames a player from a one-field dialog. The init block fills the field with the current name
 * and wires cancel and confirm. Confirm runs validateAndSubmit, which cleans and checks the text.
 * A local player's name is then written at once. A signed-in user is saved in the background, and
 * the field stays disabled until the result comes back. Both successful paths end in finishRename,
 * and every path uses the inherited dialog together with the alert's first field and layout.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.os.Bundle
import cn.leancloud.LCException
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.removeDuplicatedWhiteSpace
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * Renames a player: the signed-in user ("selfGeneralId" or its objectId), whose new name is saved
 * on the LCUser as sign-up stores it (lowercased username, displayName as typed), or a local
 * player ("localPlayer_N"), whose name goes to GameSettings.localPlayerNames and its "lpN}"
 * preferences file. Names follow the sign-up rules. Either way UsernameChangedBroadcast carries
 * playerId and newName. The callback gets true after a rename and false when cancelled.
 */
class ChangeUsernameDialog(
    context: Context,
    private val playerId: String,
    callback: (Boolean) -> Unit,
) : CustomDialogCreator() {
    /**
     * Decides the title, where the starting name comes from and which store validateAndSubmit
     * writes.
     */
    private val isLocalPlayer = getPlayerTypeById(playerId) == PlayerType.SelfLocal
    private val alert = InputFieldsAlert(
        context,
        context.getString(if (isLocalPlayer) R.string.renamePlayer else R.string.username),
        listOf(context.getString(R.string.username)),
        false,
    )

    init {
        dialog = alert.dialog
        val editText = alert.editTexts[0]
        // For the signed-in user the displayName is shown as typed, and the lowercased username is
        // used only when there is no displayName.
        val currentName =
            if (isLocalPlayer) getPlayerNameById(playerId)
            else LCUser.currentUser()?.getString("displayName") ?: LCUser.currentUser()?.username ?: ""
        editText.setText(currentName)
        // Puts the caret at the end of the prefilled name.
        editText.setSelection(currentName.length)
        alert.setActions(
            this,
            onCancel = {
                dialog.cancel()
                MyApp.mainActivity?.dismissDialog()
                callback(false)
            },
            onConfirm = { validateAndSubmit(context, callback) },
        )
    }

    /** The sign-up username rules (LoginSignUpViewModel.verifyUsername); null when valid. */
    private fun usernameError(context: Context, name: String): String? = when (name.length) {
        // For example, "ab" (length 2) asks for at least 3 characters, 21 characters give the
        // at-most-20 error, and "a@b" fails on the forbidden-character check.
        0 -> context.getString(R.string.emptyUsername)
        in 1..2 -> context.getString(R.string.atLeastXCharacters, "3")
        in 3..20 -> if (name.any { "[<!@#*|:;,>\"]\\".contains(it) }) context.getString(R.string.notAllowedCharactersInUsername) else null
        else -> context.getString(R.string.atMostXCharacters, "20")
    }

    private fun validateAndSubmit(context: Context, callback: (Boolean) -> Unit) {
        val editText = alert.editTexts[0]
        val inputLayout = alert.inputLayouts[0]
        // While a save is running the field is disabled, so another tap or Done press starts no
        // second save.
        if (!editText.isEnabled) return
        // The same cleaned text is both checked and stored, so the saved name is always the one
        // that passed usernameError.
        val name = (editText.text?.toString() ?: "").trim().removeDuplicatedWhiteSpace()
        inputLayout.error = usernameError(context, name)
        // A shown error returns early and leaves the dialog open for another try.
        if (inputLayout.error != null) return

        if (isLocalPlayer) {
            // "localPlayer_3" gives 3, which is slot 2 of localPlayerNames. A suffix that is not a
            // number makes toInt throw.
            val number = playerId.removePrefix("localPlayer_").toInt()
            GameSettings.localPlayerNames[number - 1] = name
            MyApp.appContext.getSharedPreferences("lp${number}}", Context.MODE_PRIVATE).edit().putString("name", name).apply()
            finishRename(name, callback)
            return
        }

        // With no signed-in user the dialog closes as if cancelled, and the callback gets false.
        val user = LCUser.currentUser() ?: return run {
            dialog.dismiss()
            MyApp.mainActivity?.dismissDialog()
            callback(false)
        }
        // The old values are kept so onError can put them back onto the user object.
        val oldUsername = user.username
        val oldDisplayName = user.getString("displayName")
        // The name "Big Tom" is stored as username "big tom" and displayName "Big Tom".
        user.username = name.lowercase(Locale.ROOT)
        user.put("displayName", name)
        editText.isEnabled = false
        user.saveInBackground().subscribe(object : Observer<LCObject> {
            override fun onSubscribe(disposable: Disposable) {}

            override fun onNext(t: LCObject) {
                finishRename(name, callback)
            }

            override fun onError(error: Throwable) {
                // The user object keeps the names it really has on the server.
                user.username = oldUsername
                // A displayName that was absent before the save is removed again rather than set.
                if (oldDisplayName != null) user.put("displayName", oldDisplayName) else user.remove("displayName")
                editText.isEnabled = true
                // Code 202 shows the taken-name message under the field. Any other failure goes to
                // a toast.
                if ((error as? LCException)?.code == 202) inputLayout.error = context.getString(R.string.usernameIsTaken)
                else InputFieldsAlert.toastRequestError(error)
            }

            override fun onComplete() {}
        })
    }

    /**
     * Sends the broadcast before closing, and runs the same way for local and signed-in renames.
     */
    private fun finishRename(name: String, callback: (Boolean) -> Unit) {
        sendBroadcast(IntentActionName.UsernameChangedBroadcast, Bundle().apply {
            putString("playerId", playerId)
            putString("newName", name)
        })
        dialog.dismiss()
        MyApp.mainActivity?.dismissDialog()
        callback(true)
    }
}
