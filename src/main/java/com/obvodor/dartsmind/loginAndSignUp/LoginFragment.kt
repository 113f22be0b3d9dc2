/*
 * Builds the login form on top of FormFragment: an email-or-username field, a password field, a
 * login button and a forgot-password link, all positioned in contentLayout by one ConstraintSet.
 * Field text is normalized into the shared viewModel when a field loses focus and again on submit,
 * so the viewModel copy, not the raw widget text, is what gets validated and sent.
 * actionButtonTapped checks both values, sets the network-progress flag, then picks the LCUser
 * email or username login depending on whether the value contains "@". Error messages and the
 * reset-password dialog come from viewModel LiveData observed with the view lifecycle.
 */
package com.obvodor.dartsmind.loginAndSignUp

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCException
import cn.leancloud.LCUser
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.focusAndShowKeyboard
import com.obvodor.dartsmind.appSupport.hideSoftKeyboard
import com.obvodor.dartsmind.appSupport.removeAllWhiteSpace
import com.obvodor.dartsmind.appSupport.removeDuplicatedWhiteSpace
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.ResetPasswordDialog
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Locale

class LoginFragment : FormFragment() {

    /**
     * The layout, not the edit text inside it, is the view the constraints below attach to.
     */
    private lateinit var emailOrUsernameLayout: TextInputLayout
    private lateinit var emailOrUsernameEditText: TextInputEditText

    private lateinit var passwordLayout: TextInputLayout
    private lateinit var passwordEditText: TextInputEditText

    private lateinit var forgetPasswordTextView: TextView

    /**
     * Sends the already-normalized viewModel values, so updateEmailOrUsername and updatePassword
     * must run before this. A result goes to dealWithLoginSuccessfully, and a failure is cast to
     * LCException and passed to dealWithLoginError.
     */
    private fun loginWithEmail() {
        LCUser.loginByEmail(viewModel.emailOrUsernameText, viewModel.passwordText)
            .subscribe(object : Observer<LCUser> {
                // onSubscribe and onComplete do nothing; only onNext and onError change the UI.
                override fun onSubscribe(disposable: Disposable) {
                }

                override fun onNext(user: LCUser) {
                    dealWithLoginSuccessfully()
                }

                override fun onComplete() {
                }

                override fun onError(error: Throwable) {
                    val e = error as LCException
                    dealWithLoginError(e)
                }

            })
    }

    /**
     * Same flow as loginWithEmail, but through LCUser.logIn, which takes the value as a username.
     */
    private fun loginWithUsername() {
        LCUser.logIn(viewModel.emailOrUsernameText, viewModel.passwordText)
            .subscribe(object : Observer<LCUser> {
                override fun onSubscribe(disposable: Disposable) {
                }

                override fun onNext(user: LCUser) {
                    dealWithLoginSuccessfully()
                }

                override fun onComplete() {
                }

                override fun onError(error: Throwable) {
                    val e = error as LCException
                    dealWithLoginError(e)
                }

            })
    }

    /**
     * Trims the text, runs it through removeDuplicatedWhiteSpace, lowercases it with Locale.ROOT,
     * then writes the result back to both the field and the viewModel. For example, "  Player1 "
     * trims to "Player1" and lowercases to "player1". If the field text is null, the method
     * returns early and the viewModel keeps its old value.
     */
    private fun updateEmailOrUsername() {
        val emailOrUsername = emailOrUsernameEditText.text ?: return
        val editedEmailOrUsername =
            removeDuplicatedWhiteSpace(emailOrUsername.trim().toString())
            .lowercase(Locale.ROOT)
        // setText moves the cursor to the start, so setSelection puts it back after the last
        // character. setText also fires the TextWatcher, which clears the error only when the new
        // text is non-empty.
        emailOrUsernameEditText.setText(editedEmailOrUsername)
        emailOrUsernameEditText.setSelection(editedEmailOrUsername.length)
        viewModel.emailOrUsernameText = editedEmailOrUsername
    }

    /**
     * Every whitespace character is removed from the password, but its case is kept, unlike the
     * email-or-username value.
     */
    private fun updatePassword() {
        val password = passwordEditText.text ?: return
        val editPassword = removeAllWhiteSpace(password.toString())
        passwordEditText.setText(editPassword)
        passwordEditText.setSelection(editPassword.length)
        viewModel.passwordText = editPassword
    }

    /**
     * Both fields are normalized first, so the checks below see the stored values. The two
     * emptiness checks are independent, so both errors can show at once, and a request starts only
     * when both values are non-empty.
     */
    override fun actionButtonTapped() {
        updateEmailOrUsername()
        updatePassword()

        if (viewModel.emailOrUsernameText.isEmpty()) {
            viewModel.emailOrUsernameErrorMsg.value = getString(R.string.emptyEmailOrUsername)
        }

        if (viewModel.passwordText.isEmpty()) {
            viewModel.passwordErrorMsg.value = getString(R.string.emptyPassword)
        }

        if (viewModel.emailOrUsernameText.isNotEmpty() && viewModel.passwordText.isNotEmpty()) {
            // Clearing focus also fires the focus listeners, which normalize each field a second
            // time; that repeat leaves the already-normalized text unchanged.
            hideSoftKeyboard(activity)
            emailOrUsernameEditText.clearFocus()
            passwordEditText.clearFocus()

            // Set before the request starts; onResume reads this flag and skips focusing the field
            // and showing the keyboard while it is true.
            viewModel.isNetworkInProgress.value = true

            if (viewModel.emailOrUsernameText.contains("@") ) {
                val emailWithodutWhiteSpace = emailOrUsernameEditText.text?.let {
                    removeAllWhiteSpace(it.toString())
                }
                emailWithodutWhiteSpace?.let {
                    emailOrUsernameEditText.setText(emailWithodutWhiteSpace)
                    emailOrUsernameEditText.setSelection(emailWithodutWhiteSpace.length)
                    viewModel.emailOrUsernameText = emailWithodutWhiteSpace
                }
                loginWithEmail()
            } else {
                loginWithUsername()
            }
        }
    }

    /**
     * Builds every view in code, fills the fields from the viewModel so typed text survives
     * recreation of the view, and then wires the observers and listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navBar.setTitle(getString(R.string.login))

        val signupAction = TextView(requireContext())
        signupAction.text = getString(R.string.signUp).uppercase()
        // doIfPageActive gates the navigation to the sign-up screen.
        signupAction.setOnClickListener {
            doIfPageActive {
                val action = LoginFragmentDirections.actionLoginToSignUp()
                findNavController().navigate(action)
            }
        }
        navBar.setRightTextButton(signupAction)

        emailOrUsernameLayout = createTextInputLayout()
        emailOrUsernameLayout.hint = getString(R.string.emailOrUsername)
        contentLayout.addView(emailOrUsernameLayout)

        emailOrUsernameEditText = createTextInputEditText()
        // The email-address variation plus NO_SUGGESTIONS asks the keyboard for an email layout
        // without autocorrect.
        emailOrUsernameEditText.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        emailOrUsernameEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        emailOrUsernameEditText.setText(viewModel.emailOrUsernameText)
        emailOrUsernameEditText.setSelection(viewModel.emailOrUsernameText.length)
        emailOrUsernameLayout.addView(emailOrUsernameEditText)

        passwordLayout = createTextInputLayout()
        passwordLayout.hint = getString(R.string.password)
        passwordLayout.helperText = getString(R.string.passwordHelper)
        // The password-toggle end icon shows or masks the text by switching the field's
        // transformation method.
        passwordLayout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        passwordLayout.setEndIconTintList(ColorStateList.valueOf(ZLColor.blackSoft))
        contentLayout.addView(passwordLayout)

        passwordEditText = createTextInputEditText()
        // Masking comes from the PasswordTransformationMethod set below, not from the
        // VISIBLE_PASSWORD input variation.
        passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        passwordEditText.setText(viewModel.passwordText)
        passwordEditText.setSelection(viewModel.passwordText.length)
        passwordLayout.addView(passwordEditText)

        val actionButton = createFormActionButton()
        actionButton.textView.text = getString(R.string.login).uppercase()
        contentLayout.addView(actionButton)

        // A tap on this link sets uiFlagInfo, and the uiFlagInfo observer further down shows the
        // dialog. Its sizes use dpToPxS with maxRatio, like the other spacing in the form.
        forgetPasswordTextView = TextView(context)
        forgetPasswordTextView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            24.dpToPxS(maxRatio)
        )
        forgetPasswordTextView.id = View.generateViewId()
        forgetPasswordTextView.setPadding(
            16.dpToPxS(maxRatio),
            1.dpToPx(),
            12.dpToPxS(maxRatio),
            0
        )
        forgetPasswordTextView.setTextColor(ZLColor.blackSoft)
        forgetPasswordTextView.setMainFont(18f, maxRatio, true)
        forgetPasswordTextView.gravity = Gravity.CENTER
        forgetPasswordTextView.text = getString(R.string.forgetPassword)
        forgetPasswordTextView.background = createRippleDrawable(0, ZLColor.grayRipple_soft, 20.dpToPxS())
        forgetPasswordTextView.setOnClickListener {
            viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ResetPasswordDialog)
        }
        // The views stack from the top in this order: email field (+10dp), password (+6dp), button
        // (+16dp), then the link (+16dp). The password and button take their left and right edges
        // from the email field, while the link spans contentLayout.
        ViewHelpers.addViewWithEmptyConstraints(contentLayout, forgetPasswordTextView).apply {
            // clone reloads the set from the layout's current children, so it covers every view
            // added above before the connections are made.
            clone(contentLayout)
            connect(emailOrUsernameLayout.id, ConstraintSet.LEFT,
                contentLayout.id, ConstraintSet.LEFT
            )
            connect(emailOrUsernameLayout.id, ConstraintSet.RIGHT,
                contentLayout.id, ConstraintSet.RIGHT
            )
            connect(emailOrUsernameLayout.id, ConstraintSet.TOP,
                contentLayout.id, ConstraintSet.TOP,
                10.dpToPxS(maxRatio)
            )
            connect(passwordLayout.id, ConstraintSet.LEFT,
                emailOrUsernameLayout.id, ConstraintSet.LEFT
            )
            connect(passwordLayout.id, ConstraintSet.RIGHT,
                emailOrUsernameLayout.id, ConstraintSet.RIGHT
            )
            connect(passwordLayout.id, ConstraintSet.TOP,
                emailOrUsernameLayout.id, ConstraintSet.BOTTOM,
                6.dpToPxS(maxRatio)
            )
            connect(actionButton.id, ConstraintSet.LEFT,
                emailOrUsernameLayout.id, ConstraintSet.LEFT
            )
            connect(actionButton.id, ConstraintSet.RIGHT,
                emailOrUsernameLayout.id, ConstraintSet.RIGHT
            )
            connect(actionButton.id, ConstraintSet.TOP,
                passwordLayout.id, ConstraintSet.BOTTOM,
                16.dpToPxS(maxRatio)
            )
            connect(forgetPasswordTextView.id, ConstraintSet.LEFT,
                contentLayout.id, ConstraintSet.LEFT
            )
            connect(forgetPasswordTextView.id, ConstraintSet.RIGHT,
                contentLayout.id, ConstraintSet.RIGHT
            )
            connect(forgetPasswordTextView.id, ConstraintSet.TOP,
                actionButton.id, ConstraintSet.BOTTOM,
                16.dpToPxS(maxRatio)
            )
            applyTo(contentLayout)
        }

        // A null message clears the error shown on the layout.
        viewModel.emailOrUsernameErrorMsg.observe(viewLifecycleOwner) {
            emailOrUsernameLayout.error = viewModel.emailOrUsernameErrorMsg.value
        }
        viewModel.passwordErrorMsg.observe(viewLifecycleOwner) {
            passwordLayout.error = viewModel.passwordErrorMsg.value
        }

        // Normalizes the text restored from the viewModel once, when the view is created.
        updateEmailOrUsername()
        updatePassword()

        emailOrUsernameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // The error is cleared only when the text is non-empty, so deleting everything leaves
            // the existing error in place.
            override fun afterTextChanged(s: Editable) {
                if ( s.toString().isNotEmpty()) {
                    viewModel.emailOrUsernameErrorMsg.value = null
                }
            }
        })
        // Normalizing on focus loss keeps setText out of afterTextChanged, where it would fire the
        // watcher again on every keystroke.
        emailOrUsernameEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                updateEmailOrUsername()
            }
        }
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if ( s.toString().isNotEmpty()) {
                    viewModel.passwordErrorMsg.value = null
                }
            }
        })
        passwordEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                updatePassword()
            }
        }
        // The keyboard's Done key submits the form the same way the login button does, and
        // returning true consumes the action.
        passwordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                actionButtonTapped()
                true
            } else {
                false
            }
        }

        // A null flag is ignored. The dialog's dismiss callback resets the flag to null so
        // LiveData does not replay it and reopen the dialog when the observer attaches again.
        // Flags other than ResetPasswordDialog are ignored here.
        viewModel.uiFlagInfo.observe(viewLifecycleOwner) { uiFlagInfo ->
            uiFlagInfo ?: return@observe
            when(uiFlagInfo.flag) {
                UIFlag.ResetPasswordDialog -> {
                    showDialog(ResetPasswordDialog(requireContext()) {
                        viewModel.uiFlagInfo.value = null
                    }.dialog)
                }
                else -> {}
            }
        }
    }

    /**
     * Focuses the email-or-username field and shows the keyboard only when the view exists and no
     * request is running. The check `!= true` treats a null progress value as not running.
     */
    override fun onResume() {
        super.onResume()

        if (view != null && viewModel.isNetworkInProgress.value != true) {
            focusAndShowKeyboard(emailOrUsernameEditText)
        }
    }
}
