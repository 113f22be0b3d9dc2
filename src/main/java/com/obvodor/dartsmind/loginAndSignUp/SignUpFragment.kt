/*
 * Builds a sign-up form with email, username and password fields on top of FormFragment, then
 * registers and logs in the user through LCUser. Each field's text is normalized, written back
 * into its edit text and handed to the matching verify method of the view model, which holds the
 * texts and the error LiveData. Observers copy each error value into its TextInputLayout.
 * Verification runs once when the view is created and again whenever a field loses focus. The
 * action button or the password's Done key verifies with emptyAsError true, and only a form with
 * three non-empty texts and no errors reaches signUpUser, whose success is followed by a login.
 */
package com.obvodor.dartsmind.loginAndSignUp

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCException
import cn.leancloud.LCUser
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.focusAndShowKeyboard
import com.obvodor.dartsmind.appSupport.hideSoftKeyboard
import com.obvodor.dartsmind.appSupport.removeAllWhiteSpace
import com.obvodor.dartsmind.appSupport.removeDuplicatedWhiteSpace
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.keychainHelper
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * The layouts and edit texts are lateinit and only assigned in onViewCreated, so every handler
 * below must run after that.
 */
class SignUpFragment : FormFragment() {

    private lateinit var emailLayout: TextInputLayout
    private lateinit var emailEditText: TextInputEditText

    private lateinit var passwordLayout: TextInputLayout
    private lateinit var passwordEditText: TextInputEditText

    private lateinit var usernameLayout: TextInputLayout
    private lateinit var usernameEditText: TextInputEditText

    /**
     * Does nothing while isPageActive is false; otherwise calls stopPageShortly and then navigates
     * with the generated sign-up-to-login direction.
     */
    private fun onLoginLinkClicked(view: View) {
        if (!this.isPageActive) {
            return
        }

        stopPageShortly()

        val direction = SignUpFragmentDirections.actionSignUpToLogin()
        findNavController().navigate(direction)
    }

    /**
     * Sets the layout's error from viewModel.emailErrorMsg.value, the same LiveData whose change
     * triggers this call; a null value clears the shown error.
     */
    private fun showEmailError(msg: String?) {
        this.emailLayout.error = this.viewModel.emailErrorMsg.value
    }

    /**
     * Same as showEmailError, reading viewModel.usernameErrorMsg.value.
     */
    private fun showUsernameError(msg: String?) {
        this.usernameLayout.error = this.viewModel.usernameErrorMsg.value
    }

    /**
     * Same as showEmailError, reading viewModel.passwordErrorMsg.value.
     */
    private fun showPasswordError(msg: String?) {
        this.passwordLayout.error = this.viewModel.passwordErrorMsg.value
    }

    /**
     * Verifies only when focus leaves the field, using the default emptyAsError of false, unlike
     * actionButtonTapped which passes true.
     */
    private fun handleEmailFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            this.updateAndVerifyEmail()
        }
    }

    private fun handleUsernameFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            this.updateAndVerifyUsername()
        }
    }

    private fun handlePasswordFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            this.updateAndVerifyPassword()
        }
    }

    /**
     * Only the password field has this listener, so its Done key acts like the action button;
     * returning true consumes the action, while any other action id returns false and is left to
     * default handling.
     */
    private fun handlePasswordEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.actionButtonTapped()
            return true
        }
        return false
    }

    /**
     * Builds the LCUser from the view model texts plus extra fields, then chains
     * signUpInBackground with a logIn that runs only after sign-up succeeds.
     */
    private fun signUpUser() {
        val user = LCUser()

        // The stored username is lowercased with Locale.ROOT. The login below must
        // lowercase the same way or it will not match. displayName keeps the casing as typed.
        user.username = this.viewModel.usernameText.lowercase(Locale.ROOT)
        user.email = this.viewModel.emailText
        user.password = this.viewModel.passwordText
        user.put("displayName", this.viewModel.usernameText)
        user.put("isPro", false)
        user.put("createdFromOS", "android")

        // deviceUID is put only when keychainHelper returns a non-null value; otherwise the field
        // is left unset.
        keychainHelper.deviceUID?.let {
            user.put("deviceUID", it)
        }

        // Both observers leave onSubscribe and onComplete empty, so results are handled only in
        // onNext and onError.
        user.signUpInBackground().subscribe(object: Observer<LCUser> {
            override fun onSubscribe(disposable: Disposable) {
            }

            override fun onNext(user : LCUser) {
                // dealWithSignUpSuccessfully runs before logIn starts, and then
                // dealWithLoginSuccessfully or dealWithLoginError follows when logIn answers.
                this@SignUpFragment.dealWithSignUpSuccessfully()

                // Log in right after a successful sign-up
                LCUser.logIn(
                    this@SignUpFragment.viewModel.usernameText.lowercase(
                        Locale.ROOT
                    ), this@SignUpFragment.viewModel.passwordText
                ).subscribe(object: Observer<LCUser> {
                    override fun onSubscribe(disposable: Disposable) {

                    }

                    override fun onNext(loginUser : LCUser) {
                        this@SignUpFragment.dealWithLoginSuccessfully(false)
                    }

                    override fun onError(error : Throwable) {
                        this@SignUpFragment.dealWithLoginError(error as LCException)
                    }

                    override fun onComplete() {

                    }
                })

            }

            override fun onError(error : Throwable) {
                // On a failed sign-up the current user is logged out before dealWithSignUpError
                // handles the error.
                LCUser.logOut()

                this@SignUpFragment.dealWithSignUpError(error as LCException)
            }

            override fun onComplete() {

            }
        })

    }

    private fun updateAndVerifyEmail(emptyAsError: Boolean = false) {
        this.emailEditText.text?.let {
            val newEmail = removeDuplicatedWhiteSpace(it.toString().trim()).lowercase(Locale.ROOT)

            // Once onViewCreated has added the TextWatcher, this write fires it and clears
            // emailErrorMsg for non-empty text; verifyEmail then runs after it and can set the
            // error again.
            this.emailEditText.setText(newEmail)
            this.emailEditText.setSelection(newEmail.length)

            this.context?.let { viewModel.verifyEmail(it, newEmail, emptyAsError) }
        }

    }

    /**
     * Uses removeAllWhiteSpace rather than the trim-and-collapse used for email and username, and
     * the password is not lowercased.
     */
    private fun updateAndVerifyPassword(emptyAsError: Boolean = false) {
        this.passwordEditText.text?.let {
            val newPassword = it.toString().removeAllWhiteSpace()

            this.passwordEditText.setText(newPassword)
            this.passwordEditText.setSelection(newPassword.length)

            this.context?.let { viewModel.verifyPassword(it, newPassword, emptyAsError) }

        }

    }

    /**
     * The username keeps its casing here; lowercasing happens only when building the LCUser and
     * logging in, so displayName gets the typed form.
     */
    private fun updateAndVerifyUsername(emptyAsError: Boolean = false) {
        this.usernameEditText.text?.let {
            val newUsername = removeDuplicatedWhiteSpace(it.toString().trim())

            this.usernameEditText.setText(newUsername)
            this.usernameEditText.setSelection(newUsername.length)

            this.context?.let { viewModel.verifyUsername(it, newUsername, emptyAsError) }

        }
    }

    /**
     * Verifies all three fields with emptyAsError true before deciding, so an untouched empty
     * field can also get an error.
     */
    override fun actionButtonTapped() {
        zlPrint("actionButtonTapped")

        this.updateAndVerifyEmail(true)
        this.updateAndVerifyUsername(true)
        this.updateAndVerifyPassword(true)

        // Proceeds only when the view model holds non-empty email, username and password and all
        // three error values are null; otherwise nothing is sent and the errors set above stay
        // shown.
        if (this.viewModel.emailText.isNotEmpty() && this.viewModel.usernameText.isNotEmpty() && this.viewModel.passwordText.isNotEmpty() && this.viewModel.emailErrorMsg.value == null && this.viewModel.usernameErrorMsg.value == null && this.viewModel.passwordErrorMsg.value == null) {
            hideSoftKeyboard(activity)

            // Clearing focus fires the focused field's listener with hasFocus false, so that field
            // is verified once more before the request.
            this.emailEditText.clearFocus()
            this.usernameEditText.clearFocus()
            this.passwordEditText.clearFocus()

            // Set before signUpUser so that onResume does not refocus the email field and raise
            // the keyboard while the request runs.
            viewModel.isNetworkInProgress.value = true
            this.signUpUser()
        }
    }

    override fun onResume() {
        super.onResume()

        // A null isNetworkInProgress counts as not in progress, and a missing view means the edit
        // texts may not be assigned yet.
        if (this.view != null && this.viewModel.isNetworkInProgress.value != true) {
            focusAndShowKeyboard(this.emailEditText)
        }
    }

    /**
     * Builds the whole form in code, lays it out with a ConstraintSet, binds the error observers,
     * runs a first verification pass and only then attaches the listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 顶部导航栏
        this.navBar.run {
            setTitle(getString(R.string.signUp))

            TextView(requireContext()).also {
                it.text = getString(R.string.login).uppercase(Locale.ROOT)
                it.setOnClickListener(this@SignUpFragment::onLoginLinkClicked)

                setRightTextButton(it)
            }
        }

        // 邮箱输入框
        this.emailLayout = createTextInputLayout().also {
            it.hint = getString(R.string.email)

            this.contentLayout.addView(it)
        }

        this.emailEditText = createTextInputEditText().also {
            // IME_ACTION_NEXT here and on the username field, with IME_ACTION_DONE only on the
            // password, keeps Done as the single key that submits the form.
            it.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

            it.imeOptions = EditorInfo.IME_ACTION_NEXT

            // The text comes back from the view model with the cursor at its end, so a recreated
            // view shows what was typed before.
            it.setText(this.viewModel.emailText)
            it.setSelection(this.viewModel.emailText.length)

            this.emailLayout.addView(it)
        }

        // 用户名输入框
        this.usernameLayout = createTextInputLayout().also {
            it.hint = getString(R.string.username)

            this.contentLayout.addView(it)
        }

        this.usernameEditText = createTextInputEditText().also {
            it.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            it.imeOptions = EditorInfo.IME_ACTION_NEXT

            it.setText(this.viewModel.usernameText)
            it.setSelection(this.viewModel.usernameText.length)

            this.usernameLayout.addView(it)
        }

        // 密码输入框
        this.passwordLayout = createTextInputLayout().also {
            it.hint = getString(R.string.password)
            it.helperText = getString(R.string.passwordHelper)
            it.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            it.setEndIconTintList(ColorStateList.valueOf(ZLColor.blackSoft))

            this.contentLayout.addView(it)
        }

        this.passwordEditText = createTextInputEditText().also {
            // The VISIBLE_PASSWORD variation is paired with PasswordTransformationMethod to mask
            // the characters, and the password-toggle end icon above switches that masking on and
            // off.
            it.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

            it.transformationMethod = PasswordTransformationMethod.getInstance()
            it.imeOptions = EditorInfo.IME_ACTION_DONE

            it.setText(this.viewModel.passwordText)
            it.setSelection(this.viewModel.passwordText.length)

            this.passwordLayout.addView(it)
        }

        // 功能按钮
        val button = this.createFormActionButton().also {
            it.textView.text = getString(R.string.signUp).uppercase(Locale.ROOT)

            this.contentLayout.addView(it)
        }

        // Cloning contentLayout first keeps the constraints it already has. Each view then stacks
        // below the previous one, aligned to the email layout's left and right, with gaps of 10,
        // 6, 6 and 16 passed through dpToPxS with maxRatio.
        val cs = ConstraintSet()
        cs.clone(this.contentLayout)
        cs.connect(this.emailLayout.id, ConstraintSet.LEFT,this.contentLayout.id, ConstraintSet.LEFT)
        cs.connect(this.emailLayout.id, ConstraintSet.RIGHT,this.contentLayout.id, ConstraintSet.RIGHT)
        cs.connect(this.emailLayout.id, ConstraintSet.TOP,this.contentLayout.id, ConstraintSet.TOP, dpToPxS(10, maxRatio))

        cs.connect(this.usernameLayout.id, ConstraintSet.LEFT,this.emailLayout.id, ConstraintSet.LEFT)
        cs.connect(this.usernameLayout.id, ConstraintSet.RIGHT,this.emailLayout.id, ConstraintSet.RIGHT)
        cs.connect(this.usernameLayout.id, ConstraintSet.TOP, this.emailLayout.id, ConstraintSet.BOTTOM, dpToPxS(6, maxRatio))

        cs.connect(this.passwordLayout.id, ConstraintSet.LEFT,this.emailLayout.id, ConstraintSet.LEFT)
        cs.connect(this.passwordLayout.id, ConstraintSet.RIGHT,this.emailLayout.id, ConstraintSet.RIGHT)
        cs.connect(this.passwordLayout.id, ConstraintSet.TOP, this.usernameLayout.id, ConstraintSet.BOTTOM, dpToPxS(6, maxRatio))

        cs.connect(button.id, ConstraintSet.LEFT,this.emailLayout.id, ConstraintSet.LEFT)
        cs.connect(button.id, ConstraintSet.RIGHT,this.emailLayout.id, ConstraintSet.RIGHT)
        cs.connect(button.id, ConstraintSet.TOP, this.passwordLayout.id, ConstraintSet.BOTTOM, dpToPxS(16, maxRatio))

        cs.applyTo(this.contentLayout)

        // Bound to viewLifecycleOwner, so the observers stop when the view is destroyed and are
        // not doubled when it is rebuilt.
        this.viewModel.emailErrorMsg.observe(viewLifecycleOwner, this::showEmailError)
        this.viewModel.usernameErrorMsg.observe(viewLifecycleOwner, this::showUsernameError)
        this.viewModel.passwordErrorMsg.observe(viewLifecycleOwner, this::showPasswordError)

        // This first pass runs before the TextWatchers below exist, so writing the normalized text
        // back does not clear an error, and emptyAsError stays false as it is on focus loss.
        this.updateAndVerifyEmail()
        this.updateAndVerifyUsername()
        this.updateAndVerifyPassword()

        this.emailEditText.run {
            addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Any non-empty edit clears the email error at once; an edit that empties the
                // field leaves the error until the next verification.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isNotEmpty()) {
                        viewModel.emailErrorMsg.value = null
                    }
                }
            })

            setOnFocusChangeListener(this@SignUpFragment::handleEmailFocusChange)
        }

        this.usernameEditText.run {
            addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Same rule as the email watcher, for usernameErrorMsg.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isNotEmpty()) {
                        viewModel.usernameErrorMsg.value = null
                    }
                }
            })

            setOnFocusChangeListener(this@SignUpFragment::handleUsernameFocusChange)
        }

        this.passwordEditText.run {
            addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Same rule as the email watcher, for passwordErrorMsg.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isNotEmpty()) {
                        viewModel.passwordErrorMsg.value = null
                    }
                }
            })

            setOnFocusChangeListener(this@SignUpFragment::handlePasswordFocusChange)

            setOnEditorActionListener(this@SignUpFragment::handlePasswordEditorAction)
        }
    }
}
