/*
 * Serves as the shared base for the login and sign-up form screens. It builds their styled
 * controls, an action button and outlined text fields, all sized with the one maxRatio. It also
 * turns the results of LeanCloud calls into toasts and view-model flags. The action button's click
 * runs the subclass's actionButtonTapped. The dealWith methods post messages through
 * AppVars.toastInfoFlag and set flags on the fragment's view model, which the observers registered
 * in onViewCreated act on by toggling a spinner or popping back.
 */
package com.obvodor.dartsmind.loginAndSignUp

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.StateSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCException
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.hideSoftKeyboard
import com.obvodor.dartsmind.appSupport.setUpSomeDataAfterLoginOrFirstRefresh
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEditText
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment

abstract class FormFragment: ZLEmptyNavFragment() {
    /**
     * viewModels() scopes the view model to this fragment, so its flags are shared only by this
     * fragment's own methods and observers.
     */
    val viewModel : LoginSignUpViewModel by viewModels()

    val maxRatio = 1.3f

    /**
     * These pixel sizes are computed once, when the fragment is constructed. fieldW and fieldH
     * size each TextInputLayout, and editTextH fixes each edit text's height.
     */
    private var fieldW = dpToPxS(330, maxRatio)
    private var editTextH = dpToPxS(46, maxRatio)
    private var fieldH = dpToPxS(60, maxRatio)


    abstract fun actionButtonTapped()

    private fun hideKeyboardAndPopBack() {
        hideSoftKeyboard(activity)
        findNavController().popBackStack()
    }

    /**
     * Routes the base class's back handling through the same path as the close button, so the
     * keyboard is hidden before popping.
     */
    override fun popBackIfCan() {
        hideKeyboardAndPopBack()
    }

    private fun storePW() {
        // No password is kept on the device (the user's session token keeps the login); one that
        // an older version stored in plain text is cleared.
        val editor = MyApp.sharedPref_gameSettings.edit()
        editor.remove("storedPassword")
        editor.apply()
    }

    /**
     * Setting isNetworkInProgress to null makes its observer remove the spinner, because only true
     * shows it. Code 211 maps to userDoesNotExist, 210 to passwordIncorrect, and 219 to a long
     * toast.
     */
    fun dealWithLoginError(error: LCException) {
        zlPrint("dealWithLoginError: ${error.message}")
        viewModel.isNetworkInProgress.value = null
        when(error.code) {
            211 -> AppVars.toastInfoFlag.value = ToastInfo(R.string.userDoesNotExist)
            210 -> AppVars.toastInfoFlag.value = ToastInfo(R.string.passwordIncorrect)
            219 -> AppVars.toastInfoFlag.value = ToastInfo(R.string.incorrectPasswordTooManyTimes, null, ToastDuration.Long.duration)
            else -> {
                // Passes 0 in place of a string resource and puts the server's message in
                // fixedString. When there is no message, the internet-connection text is shown
                // instead.
                if(error.message != null) AppVars.toastInfoFlag.value = ToastInfo(0).apply { fixedString = error.message!! }
                else AppVars.toastInfoFlag.value = ToastInfo(R.string.checkYourInternetConnection)
            }
        }
    }

    /**
     * Setting isLoginSuccessfully to true last triggers the observer in onViewCreated, which hides
     * the keyboard and pops the form.
     */
    fun dealWithLoginSuccessfully(showLoginToast: Boolean = true) {
        storePW()
        setUpSomeDataAfterLoginOrFirstRefresh()
        if(showLoginToast)
            AppVars.toastInfoFlag.value = ToastInfo(R.string.loginSuccessful, null, ToastDuration.Short.duration, ToastColor.Positive.color)
        viewModel.isLoginSuccessfully.value = true
    }



    /**
     * Code 203 maps to emailIsTaken and 202 to usernameIsTaken. Any other code falls back to the
     * server message or the connection text, the same way as login errors.
     */
    fun dealWithSignUpError(error: LCException) {
        viewModel.isNetworkInProgress.value = null
        when(error.code) {
            203 -> AppVars.toastInfoFlag.value = ToastInfo(R.string.emailIsTaken)
            202 -> AppVars.toastInfoFlag.value = ToastInfo(R.string.usernameIsTaken)
            else -> {
                if(error.message != null) AppVars.toastInfoFlag.value = ToastInfo(0).apply { fixedString = error.message!! }
                else AppVars.toastInfoFlag.value = ToastInfo(R.string.checkYourInternetConnection)
            }

        }
    }

    fun dealWithSignUpSuccessfully() {
        // Joins the two strings with a space into one long, positive-coloured toast.
        AppVars.toastInfoFlag.value = ToastInfo(0, null, ToastDuration.Long.duration, ToastColor.Positive.color).apply {
            fixedString = getString(R.string.signUpSuccessful) + " " + getString(R.string.verifyEmailPromptly)
        }
        // The observer resets this flag to null at once, so it never stays true.
        viewModel.isSignUpSuccessfully.value = true
    }

    fun createFormActionButton() = ZLButton(requireContext(), ZLButtonSize.Action, maxRatio).apply {
        // The height comes from the button's own recommendedH. The generated id lets the enclosing
        // layout refer to the button.
        layoutParams = ViewGroup.LayoutParams(0, recommendedH)
        id = View.generateViewId()
        setOnClickListener { actionButtonTapped() }
        textView.setTextColor(Color.WHITE)
    }

    fun createTextInputLayout() = TextInputLayout(requireContext()).apply {
        layoutParams = ViewGroup.LayoutParams(fieldW, ViewGroup.LayoutParams.WRAP_CONTENT)
        minimumHeight = fieldH
        id = View.generateViewId()
        boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
        val cornerRadiusR = 0f
        setBoxCornerRadii(cornerRadiusR, cornerRadiusR, cornerRadiusR, cornerRadiusR)
        boxBackgroundColor = Color.WHITE
        boxStrokeWidth = dpToPx(2)
        boxStrokeWidthFocused = dpToPx(2)
        // Both entries map to blackDeep, so the outline colour is the same in every state. The
        // wildcard entry catches any state the enabled entry does not match.
        setBoxStrokeColorStateList(colorStateListOf(
            IntArray(1){android.R.attr.state_enabled} to ZLColor.blackDeep,
            StateSet.WILD_CARD to ZLColor.blackDeep
        ))
        setHelperTextColor(ColorStateList.valueOf(ZLColor.graySoft))
        defaultHintTextColor = ColorStateList.valueOf(ZLColor.graySoft)
        hintTextColor = ColorStateList.valueOf(ZLColor.blackDeep)
        setErrorTextColor(ColorStateList.valueOf(ZLColor.redSoft))
        boxStrokeErrorColor = ColorStateList.valueOf(ZLColor.redSoft)
        // Error and start icons are removed so the fields show text only.
        errorIconDrawable = null
        startIconDrawable = null
    }

    fun createTextInputEditText(): TextInputEditText = ZLEditText(requireContext(), maxRatio).apply {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editTextH)
        id = View.generateViewId()
        // uses the edit text's own ratio
        setFixedFontSize(15f, maxRatio)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar.setBackgroundColor(ZLColor.navBarColor)
        navBar.leftBarButton.iconImage.setImageDrawable(ResourcesCompat.getDrawable(navBar.resources, R.drawable.ic_cross, requireActivity().theme))
        navBar.leftBarButton.setOnClickListener {
            // The close button acts only while isPageActive is true, and it calls stopPageShortly
            // before leaving.
            if(isPageActive) {
                stopPageShortly()
                hideKeyboardAndPopBack()
            }
        }

        // The check compares to true because the LiveData value may be null.
        viewModel.isLoginSuccessfully.observe(viewLifecycleOwner) { if(it == true) hideKeyboardAndPopBack() }
        viewModel.isSignUpSuccessfully.observe(viewLifecycleOwner) {
            if(it == true) {
                // Clearing the flag keeps LiveData from replaying a true value to an observer
                // registered later, for example when the view is recreated.
                viewModel.isSignUpSuccessfully.value = null
            }
        }
        viewModel.isNetworkInProgress.observe(viewLifecycleOwner) {
            if(it == true) {
                // Focus is cleared from the form's children before the keyboard is hidden and the
                // spinner shown. Any value other than true, including null, removes the spinner.
                for(child in contentLayout.children) child.clearFocus()
                hideSoftKeyboard(activity)
                showSpinner()
            } else removeSpinner()
        }
    }

}
