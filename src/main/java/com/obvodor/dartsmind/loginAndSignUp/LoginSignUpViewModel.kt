/*
 * Holds the form state for login and sign-up. Each verify function normalizes the raw text, stores
 * it in the matching text field and posts an error message, or null, to the matching LiveData.
 * Empty text posts an error only when emptyAsError is true; otherwise the previous message stays.
 * Values are set through the value setter, so these calls belong on the main thread.
 */
package com.obvodor.dartsmind.loginAndSignUp

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.removeAllWhiteSpace
import com.obvodor.dartsmind.appSupport.removeDuplicatedWhiteSpace
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

import java.util.Locale

class LoginSignUpViewModel : ViewModel() {

    /**
     * Created lazily on first access, after which observers and writers share that one instance.
     */
    val uiFlagInfo by lazy{MutableLiveData<UIFlagInfo>()}

    var emailOrUsernameText = ""
    val emailOrUsernameErrorMsg by lazy {MutableLiveData<String>()}

    var emailText = ""
    val emailErrorMsg by lazy {MutableLiveData<String>()}

    var usernameText = ""
    val usernameErrorMsg by lazy {MutableLiveData<String>()}

    var passwordText = ""
    val passwordErrorMsg by lazy {MutableLiveData<String>()}

    val isLoginSuccessfully by lazy {MutableLiveData<Boolean>()}

    val isSignUpSuccessfully by lazy {MutableLiveData<Boolean>()}

    val isNetworkInProgress by lazy {MutableLiveData<Boolean>()}

    /**
     * All whitespace is removed first, so "ab cd12" is stored and checked as "abcd12" and never
     * reaches the space rule.
     */
    fun verifyPassword(context: Context, str: String, emptyAsError: Boolean = false) {
        val newStr = str.removeAllWhiteSpace()
        passwordText = newStr

        if (newStr.isNotEmpty()) {
            passwordErrorMsg.value = checkIfPasswordFormatValid(context, newStr)
        } else if (emptyAsError) {
            passwordErrorMsg.value = context.getString(R.string.emptyPassword)
        }
    }

    fun verifyEmail(context: Context, str: String, emptyAsError: Boolean = false) {
        // Lowercases with the device default locale, while the top-level verifyEmail uses
        // Locale.ROOT.
        val newStr = str.trim().removeDuplicatedWhiteSpace().lowercase(Locale.getDefault())
        emailText = newStr

        var errorMsg: String? = null

        if (newStr.isNotEmpty()) {
            val checkEmailOk =
                !TextUtils.isEmpty(newStr) && android.util.Patterns.EMAIL_ADDRESS.matcher(newStr).matches()
            if (!checkEmailOk) {
                errorMsg = context.getString(R.string.invalidEmail)
            }
            // Posting null clears an earlier invalid-email message.
            emailErrorMsg.value = errorMsg
        } else if (emptyAsError) {
            emailErrorMsg.value = context.getString(R.string.emptyEmail)
        }
    }

    fun verifyUsername(context: Context, str: String, emptyAsError: Boolean = false) {
        val newStr = str.trim().removeDuplicatedWhiteSpace()
        usernameText = newStr

        var errorMsg: String? = null

        if (newStr.isNotEmpty()) {
            // The length is that of the trimmed text and is at least 1 here, so "ab" gets the
            // at-least-3 message and 21 or more characters get the at-most-20 message.
            errorMsg = when (newStr.length) {
                in 0..2 -> context.getString(R.string.atLeastXCharacters, "3")
                in 3..20 -> {
                    var result: String? = null
                    // Scans the raw str rather than newStr. Any character of the literal,
                    // including the square brackets and the backslash, rejects the name, so "a[b"
                    // fails.
                    for (i in str.indices) {
                        if ("[<!@#*|:;,>\"]\\\\".contains(str[i])) {
                            result =
                                context.getString(R.string.notAllowedCharactersInUsername)
                            break
                        }
                    }
                    result
                }

                else -> context.getString(R.string.atMostXCharacters, "20")
            }
            usernameErrorMsg.value = errorMsg
        } else if (emptyAsError) {
            usernameErrorMsg.value = context.getString(R.string.emptyUsername)
        }

    }
}
