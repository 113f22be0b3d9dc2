/*
 * Top-level validation helpers for login and sign-up input, exposed to Java as the class
 * LoginSignUpViewModelKt. The password check returns an error message or null. The email check
 * returns the normalized address together with its error instead of storing either.
 */
@file:JvmName("LoginSignUpViewModelKt")

package com.obvodor.dartsmind.loginAndSignUp

import android.content.Context
import android.text.TextUtils

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.removeDuplicatedWhiteSpace

import java.util.Locale

/**
 * Checks run in order and the first failure wins: "ab c" reports the space rule before length,
 * "abc" needs at least 6 characters, and 21 characters is too long.
 */
fun checkIfPasswordFormatValid(context: Context, str: String): String? {
    val errorMsg: String?

    if (str.isEmpty()) {
        errorMsg = context.getString(R.string.emptyPassword)
    } else if (str.contains(" ")) {
        errorMsg = context.getString(R.string.passwordShouldNotContainSpace)
    } else if (str.length < 6) {
        errorMsg = context.getString(R.string.atLeastXCharacters, "6")
    } else if (str.length > 20) {
        errorMsg = context.getString(R.string.atMostXCharacters, "20")
    } else if (!Regex("^[a-zA-Z0-9_!@#\$%^&]+$").matches(str)) {
        errorMsg = context.getString(R.string.passwordContainsInvalidCharacter)
    } else {
        errorMsg = null
    }
    return errorMsg
}

fun verifyEmail(context: Context, str: String): Pair<String, String?> {
    val newStr = str.trim().removeDuplicatedWhiteSpace().lowercase(Locale.ROOT)
    var errorMsg: String? = null

    var checkEmailOk = false

    if (newStr.isNotEmpty()) {
        checkEmailOk =
            !TextUtils.isEmpty(newStr) && android.util.Patterns.EMAIL_ADDRESS.matcher(newStr).matches()
    }

    // Empty input is always an error here, so "   " returns an empty string with the empty-email
    // message.
    if (newStr.isEmpty()) {
        errorMsg = context.getString(R.string.emptyEmail)
    } else if (!checkEmailOk) {
        errorMsg = context.getString(R.string.invalidEmail)
    }

    return newStr to errorMsg
}
