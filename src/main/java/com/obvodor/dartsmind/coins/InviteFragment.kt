/*
 * Builds a two-section screen for sharing this user's five-character invite code and redeeming
 * someone else's code, with all views created in code and placed with ConstraintSet. The first
 * onViewCreated per view model calls getInviteInfo, which shows the locally stored code at once,
 * then queries the server "InviteInfo" record to adopt, generate or keep a code and to fill the
 * invited-names list. submitCode looks up a typed code, marks the current user as invited and
 * credits the creator. updateSectionConstraints rearranges the sections from the view model's
 * canBeInvited and isInputtingCode flags. The numeric ConstraintSet arguments are the library's
 * side constants (1 left, 2 right, 3 top, 4 bottom, 6 start, 7 end), and 0 as a target is the
 * parent id.
 */
package com.obvodor.dartsmind.coins

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import cn.leancloud.LCCloud
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.addTopLine
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.hideSoftKeyboard
import com.obvodor.dartsmind.appSupport.refreshLCUser
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.sFS
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEditText
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.setMainFont
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Screen state that must outlive a rotation (code, invited names, flags, first-creation counter)
 * sits in InviteViewModel, while the views below are rebuilt in every onViewCreated and are only
 * valid between that call and onDestroyView.
 */
class InviteFragment : ZLEmptyNavFragment() {
    /**
     * Scoped to this fragment by viewModels(), so it survives view recreation and configuration
     * changes, which lets onCreateAmount limit the server query to the first creation.
     */
    private val viewModel: InviteViewModel by viewModels()
    /**
     * sectionA holds the user's own code and invited names, and sectionB holds the code-entry
     * form; both get their ids in onViewCreated, which updateSectionConstraints needs before it
     * can run.
     */
    private lateinit var sectionA: ConstraintLayout
    private lateinit var sectionB: ConstraintLayout
    private lateinit var codeView:TextView
    /**
     * Container that showInvitedUsers empties and refills with one row per invited name.
     */
    private lateinit var invitedBox: ConstraintLayout
    /**
     * Read by submitCode and by the focus logic; its focus state drives viewModel.isInputtingCode.
     */
    internal lateinit var inputTextView: ZLEditText
    private lateinit var rightButton: ZLButton

    /**
     * Creates a random five-character upper-case code and stores it in three places in this order:
     * shared preferences, a new server record with this user as creator, then the LiveData the
     * code view observes.
     */
    internal fun generateInviteCode(selfId: String) {
        val inviteCode = ShortUID.uidString(5).uppercase()
        // The same preferences file and "inviteCode" key are read by getInviteInfo, so once a code
        // is stored here, later calls keep it instead of generating or adopting another.
        val selfSharedPref = MyApplication.appContext!!.getSharedPreferences("otherSharedDataFileKey", Context.MODE_PRIVATE)
        selfSharedPref.edit {
            putString("inviteCode", inviteCode)
        }
        val inviteInfo = LCObject("InviteInfo")
        inviteInfo.put("code", inviteCode)
        inviteInfo.put("creator", selfId)
        // saveEventually queues the save, so the code is shown and stored locally even when the
        // network is down.
        inviteInfo.saveEventually()
        viewModel.inviteCode.value = inviteCode
    }

    /**
     * Returns at once when no user is logged in. The stored code is published first so the code
     * view has a value before the query finishes; the query result then decides whether a code
     * must be adopted or generated and whether the invited list grew.
     */
    private fun getInviteInfo() {
        val selfId = LCUser.currentUser()?.objectId ?: return
        val selfSharedPref = MyApplication.appContext!!.getSharedPreferences("otherSharedDataFileKey", Context.MODE_PRIVATE)
        // Null means no code has been stored on this device yet, and the LiveData keeps whatever
        // value it already had.
        val inviteCode = selfSharedPref.getString("inviteCode", null)
        if (inviteCode != null) {
            viewModel.inviteCode.value = inviteCode
        }
        val query = LCQuery<LCObject>("InviteInfo")
        query.whereEqualTo("creator", selfId)
        // Tries the network first and falls back to the local query cache, so the server's latest
        // users list is preferred over a cached one.
        query.cachePolicy = LCQuery.CachePolicy.NETWORK_ELSE_CACHE
        query.findInBackground().subscribe(object : Observer<List<LCObject>> {
            override fun onSubscribe(d: Disposable) {
            }
            override fun onNext(t: List<LCObject>) {
                // Read again inside the callback because generateInviteCode may have stored a code
                // since the query started.
                val storedCode = selfSharedPref.getString("inviteCode", null)
                val inviteInfo = t.firstOrNull()
                // Cases traced: no server record and no stored code generates a new one; no server
                // record but a stored code does nothing; a server record with no stored code
                // adopts the server's code; a server record with a stored code keeps the stored
                // code and only checks the users list.
                if (inviteInfo == null) {
                    if (storedCode == null) {
                        generateInviteCode(selfId)
                    }
                    return
                }
                if (storedCode == null) {
                    val code = inviteInfo["code"] as String
                    selfSharedPref.edit {
                        putString("inviteCode", code)
                    }
                    viewModel.inviteCode.value = code
                }
                // A missing "users" field counts as an empty list. The view model list is only
                // replaced when the server list is longer, e.g. 2 stored names against 3 fetched
                // replaces it and redraws the rows, while 3 against 3 leaves the screen alone.
                @Suppress("UNCHECKED_CAST")
                val userNames = (inviteInfo["users"] as List<String>?) ?: emptyList()
                if (userNames.size > viewModel.invitedNames.size) {
                    viewModel.invitedNames = userNames
                    showInvitedUsers()
                }
            }
            // A failed query with nothing stored still leaves the user with a code, made locally;
            // with a stored code the error is ignored.
            override fun onError(e: Throwable) {
                if (selfSharedPref.getString("inviteCode", null) == null) {
                    generateInviteCode(selfId)
                }
            }
            override fun onComplete() {
            }
        })
    }

    /**
     * Rejects anything but exactly five characters before any network call, then returns silently
     * if the current user, its cleaned name or its creation time is missing. The button is
     * disabled for each network step and re-enabled when that step ends, on both success and
     * error.
     */
    internal fun submitCode() {
        val inputCode = inputTextView.text?.toString() ?: ""
        if (inputCode.length != 5) {
            AppVars.toastInfoFlag.value = ToastInfo(R.string.invalidCode)
            return
        }
        val selfId = LCUser.currentUser()?.objectId ?: return
        val selfName = LCUser.currentUser()?.username?.removeInvalidNameCharacters() ?: return
        val selfCreatedAt = LCUser.currentUser()?.createdAt ?: return
        // Setting this LiveData shows the spinner and disables the button through the observer set
        // up in onViewCreated, which blocks a second submit while the query runs.
        viewModel.rightButtonDisabled.value = true
        val query = LCQuery<LCObject>("InviteInfo")
        query.whereEqualTo("code", inputCode)
        query.cachePolicy = LCQuery.CachePolicy.NETWORK_ELSE_CACHE
        query.findInBackground().subscribe(object : Observer<List<LCObject>> {
            override fun onSubscribe(d: Disposable) {
            }
            override fun onNext(t: List<LCObject>) {
                viewModel.rightButtonDisabled.value = false
                val otherUserId = t.firstOrNull()?.getString("creator")
                // An unknown code and the user's own code both give the same invalid-code toast,
                // so the message does not reveal which case happened.
                if (otherUserId == null || otherUserId == selfId) {
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.invalidCode)
                    return
                }
                // The reward step: this user is marked as invited by the code's creator, whose
                // code lists this user's name (at most 5, as the dimmed code shows) and who gets
                // the 10 coins each invited name shows.
                val inviteInfo = t.first()
                @Suppress("UNCHECKED_CAST")
                if (((inviteInfo["users"] as List<String>?)?.size ?: 0) >= 5) {
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.invalidCode)
                    return
                }
                // The "invitedBy" field is set on the local user object before saving, so onError
                // below has to remove it again.
                val user = LCUser.currentUser() ?: return
                user.put("invitedBy", otherUserId)
                viewModel.rightButtonDisabled.value = true
                user.saveInBackground().subscribe(object : Observer<LCObject> {
                    override fun onSubscribe(d: Disposable) {
                    }
                    override fun onNext(t: LCObject) {
                        // addUnique keeps a repeated name from being listed twice on the creator's
                        // record; the save is queued with saveEventually rather than awaited.
                        inviteInfo.addUnique("users", selfName)
                        inviteInfo.saveEventually()
                        // The credit call's result and errors are both ignored, so the success
                        // toast below does not depend on it.
                        LCCloud.callFunctionInBackground<Any>("incrementKeyByUserId", mapOf(
                            "userId" to otherUserId, "incrementKey" to "coins", "incrementAmount" to 10
                        )).subscribe({ }, { })
                        viewModel.rightButtonDisabled.value = false
                        // Clearing canBeInvited makes the next layout pass widen sectionA to the
                        // full screen.
                        viewModel.canBeInvited = false
                        viewModel.isInputtingCode = false
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.inviteCodeAccepted, null, ToastDuration.Normal.duration, ToastColor.Positive.color)
                        // The save can complete after the view has been destroyed; the state flags
                        // and toast above are still updated, but the views below must not be
                        // touched then.
                        if (view == null) return
                        hideSoftKeyboard(activity)
                        inputTextView.clearFocus()
                        // Runs after the flags change so the animated relayout shows the collapsed
                        // form with sectionA filling the screen.
                        updateSectionConstraints(true)
                    }
                    override fun onError(e: Throwable) {
                        // Undoes the local "invitedBy" change so a later save of this user object
                        // does not carry a reference that failed to save.
                        user.remove("invitedBy")
                        viewModel.rightButtonDisabled.value = false
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.invalidCode)
                    }
                    override fun onComplete() {
                    }
                })
            }
            // A network error also gives the invalid-code toast and re-enables the button.
            override fun onError(e: Throwable) {
                viewModel.rightButtonDisabled.value = false
                AppVars.toastInfoFlag.value = ToastInfo(R.string.invalidCode)
            }
            override fun onComplete() {
            }
        })
    }

    /**
     * Works in two passes because ConstraintSet.connect adds anchors without removing the old
     * ones; clearing first and applying that stops the other mode's anchors from staying in place.
     * Portrait stacks the sections vertically and sizes sectionA by percent height; landscape
     * places them side by side and sizes it by percent width.
     */
    internal fun updateSectionConstraints(needAnimation: Boolean = false) {
        // drop every previous anchor of both sections before constraining them again
        val clearSet = ConstraintSet()
        clearSet.clone(contentLayout)
        for (section in listOf(sectionA, sectionB)) {
            clearSet.clear(section.id, 3)
            clearSet.clear(section.id, 4)
            clearSet.clear(section.id, 1)
            clearSet.clear(section.id, 2)
            clearSet.clear(section.id, 6)
            clearSet.clear(section.id, 7)
            clearSet.clear(section.id, 2)
        }
        // Applied immediately, so the second set below is cloned from a layout with no section
        // anchors left.
        clearSet.applyTo(contentLayout)

        // While the code is being typed, extra bottom padding shrinks the area layoutB2 is centred
        // in, moving the input box up; the padding is 300dp in portrait and 240dp in landscape.
        if (viewModel.isInputtingCode) {
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                sectionB.setPadding(0, 0, 0, dpToPxS(300))
            } else {
                sectionB.setPadding(0, 0, 0, dpToPxS(240))
            }
        } else {
            sectionB.setPadding(0, 0, 0, 0)
        }

        val sectionSet = ConstraintSet()
        sectionSet.clone(contentLayout)
        if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // With canBeInvited, sectionA takes 60% of the height; otherwise it takes almost all
            // of it, leaving sectionB only a sliver.
            sectionSet.constrainPercentHeight(sectionA.id, if (viewModel.canBeInvited) 0.6f else 0.999999f)
            sectionSet.connect(sectionA.id, 3, 0, 3)
            if (viewModel.isInputtingCode) {
                // While typing, sectionB is pinned to the parent's top instead of sectionA's
                // bottom, so it covers the whole content area.
                sectionSet.connect(sectionB.id, 3, 0, 3)
            } else {
                sectionSet.connect(sectionB.id, 3, sectionA.id, 4)
            }
            sectionSet.connect(sectionB.id, 4, 0, 4)
        } else {
            sectionSet.constrainPercentWidth(sectionA.id, if (viewModel.canBeInvited) 0.56f else 0.999999f)
            sectionSet.connect(sectionA.id, 1, 0, 1)
            if (viewModel.isInputtingCode) {
                sectionSet.connect(sectionB.id, 1, 0, 1)
            } else {
                sectionSet.connect(sectionB.id, 1, sectionA.id, 2)
            }
            sectionSet.connect(sectionB.id, 2, 0, 2)
        }
        // beginDelayedTransition must be called before applyTo so the constraint change is
        // animated over 300ms; without needAnimation the change is immediate, as in the first
        // layout pass.
        if (needAnimation) {
            val transition: TransitionSet = AutoTransition()
            transition.setDuration(300L)
            transition.setInterpolator(DecelerateInterpolator(2f))
            TransitionManager.beginDelayedTransition(contentLayout, transition)
        }
        sectionSet.applyTo(contentLayout)
    }

    /**
     * Hides the keyboard and resets isInputtingCode before the views go away, so the next view
     * starts in the collapsed layout even though the view model persists.
     */
    override fun onDestroyView() {
        hideSoftKeyboard(activity)
        inputTextView.clearFocus()
        viewModel.isInputtingCode = false
        super.onDestroyView()
    }

    /**
     * Order matters here: both sections must exist with ids before the first
     * updateSectionConstraints, the children need their ids before each ConstraintSet that links
     * them, and the LiveData observers are attached after codeView and rightButton exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainLayout.setBackgroundColor(Color.WHITE)
        navBar.setTitle(getString(R.string.inviteFriends))
        navBar.setBackgroundColor(ZLColor.navBarColor)

        sectionA = ConstraintLayout(requireContext()).apply {
            // Each section uses a zero size on the axis that updateSectionConstraints sets by
            // percentage, and fills the parent on the other axis.
            layoutParams = when(ZLDevice.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> ConstraintLayout.LayoutParams(MATCH_PARENT, 0)
                else -> ConstraintLayout.LayoutParams(0, MATCH_PARENT)
            }
            id = View.generateViewId()
        }
        contentLayout.addView(sectionA)

        sectionB = ConstraintLayout(requireContext()).apply {
            layoutParams = when(ZLDevice.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> ConstraintLayout.LayoutParams(MATCH_PARENT, 0)
                else -> ConstraintLayout.LayoutParams(0, MATCH_PARENT)
            }
            id = View.generateViewId()
            setBackgroundColor(ZLColor.graySoft)
            // Tapping the dimmed form area leaves input mode; clearFocus runs first so the focus
            // listener sets isInputtingCode to false before the animated relayout reads it.
            setOnClickListener {
                doIfPageActive {
                    hideSoftKeyboard(activity)
                    inputTextView.clearFocus()
                    updateSectionConstraints(true)
                }
            }
        }
        contentLayout.addView(sectionB)

        // Gives the sections their first, unanimated positions.
        updateSectionConstraints()

        //section A layout
        val layoutA1 = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_CONSTRAINT, WRAP_CONTENT)
            id = View.generateViewId()
        }
        sectionA.addView(layoutA1)
        // layoutA1 is centred in sectionA at 90% of its width, with a height that wraps its
        // content.
        ConstraintSet().apply {
            clone(sectionA)
            connect(layoutA1.id, 3, 0, 3)
            connect(layoutA1.id, 4, 0, 4)
            connect(layoutA1.id, 1, 0, 1)
            connect(layoutA1.id, 2, 0, 2)
            constrainPercentWidth(layoutA1.id, 0.9f)
            applyTo(sectionA)
        }

        //section A inter layout: label
        val titleLabel = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            id = View.generateViewId()
            setMainFont(14f)
            text = context.getString(R.string.tapToCopy).uppercase()
            gravity = Gravity.CENTER
            setTextColor(ZLColor.grayDeep)
        }
        layoutA1.addView(titleLabel)

        //section A inter layout: code
        codeView = TextView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(dpToPxS(180), dpToPxS(49))
            id = View.generateViewId()
            background = createRippleDrawable(ZLColor.graySoft, ZLColor.grayRipple_soft, dpToPxS(3), dpToPxS(3), ZLColor.blackSoft)
            // Reads the LiveData directly for the first text; the observer below replaces it on
            // every later change.
            text = viewModel.inviteCode.value!!
            setTextColor(ZLColor.blackSoft)
            setPadding(0, dpToPxS(1), 0, 0)
            gravity = Gravity.CENTER
            setMainFont(36f)
            setOnClickListener {
                doIfPageActive {
                    val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies whatever code is currently shown into the clipboard under the label
                    // "inviteCode".
                    clipboard.setPrimaryClip(ClipData.newPlainText("inviteCode", codeView.text))
                }
            }
        }
        layoutA1.addView(codeView)

        //section A inter layout: reminder
        val reminderLabel = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            id = View.generateViewId()
            text = context.getString(R.string.inviteTip)
            setTextColor(ZLColor.grayDeep)
            textSize = sFS(12f)
        }
        layoutA1.addView(reminderLabel)

        //section A inter layout: invited users
        val layoutB1 = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_CONSTRAINT, WRAP_CONTENT)
            id = View.generateViewId()
        }
        invitedBox = layoutB1
        layoutA1.addView(layoutB1)

        // Title, code, reminder and invitedBox form one packed vertical chain, so the group stays
        // together and is centred vertically inside layoutA1, with 2dp, 12dp and 16dp gaps between
        // them.
        ConstraintSet().apply {
            clone(layoutA1)
            connect(titleLabel.id, 1, 0, 1)
            connect(titleLabel.id, 2, 0, 2)
            connect(titleLabel.id, 3, 0, 3)
            connect(titleLabel.id, 4, codeView.id, 3)
            setVerticalChainStyle(titleLabel.id, ConstraintSet.CHAIN_PACKED)

            connect(codeView.id, 3, titleLabel.id, 4, dpToPxS(2))
            connect(codeView.id, 1, 0, 1)
            connect(codeView.id, 2, 0, 2)
            connect(codeView.id, 4, reminderLabel.id, 3)
            setVerticalChainStyle(codeView.id, ConstraintSet.CHAIN_PACKED)

            connect(reminderLabel.id, 3, codeView.id, 4, dpToPxS(12))
            connect(reminderLabel.id, 4, invitedBox.id, 3)
            setVerticalChainStyle(reminderLabel.id, ConstraintSet.CHAIN_PACKED)

            connect(invitedBox.id, 3, reminderLabel.id, 4, dpToPxS(16))
            connect(invitedBox.id, 1, 0, 1)
            connect(invitedBox.id, 2, 0, 2)
            connect(invitedBox.id, 4, 0, 4)
            // The invited-name rows are limited to 60% of layoutA1's width, centred by the left
            // and right anchors.
            constrainPercentWidth(invitedBox.id, 0.6f)
            setVerticalChainStyle(invitedBox.id, ConstraintSet.CHAIN_PACKED)

            applyTo(layoutA1)
        }

        //section B inter layout1
        val layoutB2 = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_CONSTRAINT, WRAP_CONTENT)
            id = View.generateViewId()
        }
        sectionB.addView(layoutB2)

        ConstraintSet().apply {
            clone(sectionB)
            connect(layoutB2.id, 3, 0, 3)
            // Pinned to both top and bottom so it is centred in the space left by sectionB's
            // bottom padding, plus an 18dp bottom margin.
            connect(layoutB2.id, 4, 0, 4, dpToPxS(18))
            connect(layoutB2.id, 1, 0, 1)
            connect(layoutB2.id, 2, 0, 2)
            constrainPercentWidth(layoutB2.id, 0.9f)
            applyTo(sectionB)
        }

        //node Inputting
        val tipLabel = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_CONSTRAINT, WRAP_CONTENT)
            id = View.generateViewId()
            textSize = sFS(12f)
            text = context.getString(R.string.inputInviteCodeTip)
            gravity = Gravity.CENTER
            setTextColor(ZLColor.blackSoft)
        }
        layoutB2.addView(tipLabel)
        // A fixed 180 by 44dp outlined box holding the text field and the submit button; it adds
        // itself to layoutB2 so the ConstraintSet below can link it.
        val inputBox = ConstraintLayout(requireContext()).apply {
            val width = dpToPxS(180)
            val height = dpToPxS(44)
            layoutParams = ConstraintLayout.LayoutParams(width, height)
            id = View.generateViewId()
            background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3).toFloat()
                setStroke(dpToPxS(2), ZLColor.blackSoft)
                setColor(Color.WHITE)
            }
            // Clipping keeps the children inside the box's rounded outline.
            clipChildren = true
            clipToOutline = true
            layoutB2.addView(this)
        }

        ConstraintSet().apply {
            clone(layoutB2)
            connect(tipLabel.id, 3, 0, 3)
            connect(tipLabel.id, 1, 0, 1)
            connect(tipLabel.id, 2, 0, 2)
            connect(inputBox.id, 3, tipLabel.id, 4, dpToPxS(8))
            connect(inputBox.id, 1, 0, 1)
            connect(inputBox.id, 2, 0, 2)
            applyTo(layoutB2)
        }

        //node Inputting-Box's EditText
        inputTextView = ZLEditText(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(0, 0)
            setBackgroundColor(Color.WHITE)
            id = View.generateViewId()
            textSize = sFS(22f)
            gravity = Gravity.CENTER
            // The caps-character input type only asks the keyboard for capitals; the AllCaps
            // filter appended below converts any typed or pasted lower case letters, keeping the
            // filters already set.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            imeOptions = EditorInfo.IME_ACTION_DONE

            val allCapsFilter = InputFilter.AllCaps()
            setFilters(filters + allCapsFilter)

            // Only gaining focus triggers a relayout here; on losing focus it only clears the
            // flag, so the code that clears focus calls updateSectionConstraints itself.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                viewModel.isInputtingCode = hasFocus
                if (hasFocus) {
                    updateSectionConstraints(true)
                }
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
                override fun afterTextChanged(s: Editable?) {
                }
            })
            // The keyboard's Done action submits like the arrow button and is consumed; other
            // actions go back to default handling.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputTextView.text?.toString() ?: return@setOnEditorActionListener true
                    submitCode()
                    true
                } else false
            }
            inputBox.addView(this)
        }

        //node Inputting-Box's Button
        rightButton = ZLButton(requireContext(), ZLButtonSize.Normal).apply {
            // Width 0 with anchors from the text field's end to the parent's right makes the
            // button fill the 44dp strip left by the field's right margin.
            layoutParams = ViewGroup.LayoutParams(0, MATCH_PARENT)
            id = View.generateViewId()
            rippleColor = ZLColor.grayRipple_deep
            bgColor = ZLColor.blackSoft
            addIcon(R.drawable.tiny_arrow, ButtonIconPosition.Center, dpToPxS(27))
            setOnClickListener {
                doIfPageActive {
                    submitCode()
                }
            }
            inputBox.addView(this)
        }

        ConstraintSet().apply {
            clone(inputBox)
            connect(inputTextView.id, 3, 0, 3, dpToPxS(4))
            connect(inputTextView.id, 4, 0, 4, dpToPxS(5))
            connect(inputTextView.id, 1, 0, 1, dpToPxS(4))
            // The 44dp right margin leaves room for rightButton, which is anchored to this field's
            // end.
            connect(inputTextView.id, 2, 0, 2, dpToPxS(44))
            connect(rightButton.id, 1, inputTextView.id, 2)
            connect(rightButton.id, 2, 0, 2)
            applyTo(inputBox)
        }

        // Upper-cases the code again for display and dims it to 20% alpha once five or more names
        // are listed. The dimming uses invitedNames at the time the code changes, so the colour is
        // set when a code is published.
        viewModel.inviteCode.observe(viewLifecycleOwner) {
            codeView.text = it!!.uppercase()
            codeView.setTextColor(if (viewModel.invitedNames.size >= 5) {
                ZLColor.blackSoft.withAlpha(0.2f)
            } else ZLColor.blackSoft)
            // Redraws the rows after a view recreation, when invitedNames is already filled from
            // an earlier query.
            if (viewModel.invitedNames.isNotEmpty()) {
                showInvitedUsers()
            }
        }

        // Also drives the spinner on first attachment, since LiveData passes its current value to
        // a new observer.
        viewModel.rightButtonDisabled.observe(viewLifecycleOwner) {
            if (it!!) {
                rightButton.showSpinner(spinnerColor = ZLColor.blackSoft)
                rightButton.isEnabled = false
            } else {
                rightButton.removeSpinner()
                rightButton.isEnabled = true
            }
        }

        // The counter lives in the view model, so it increases on each view creation but the query
        // only runs when it first reaches 1; rotations reuse the stored data.
        viewModel.onCreateAmount++
        if (viewModel.onCreateAmount == 1) {
            getInviteInfo()
        }
    }

    /**
     * After the base class handles the insets, this screen sets all of contentLayout's padding
     * back to zero.
     */
    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        contentLayout.setPadding(0, 0,0,0)
    }

    /**
     * Rebuilds every row from viewModel.invitedNames each time instead of adding only new ones.
     */
    private fun showInvitedUsers() {
        // Compared before removeAllViews: more names than existing rows means the list has grown,
        // and only then is refreshLCUser called.
        if (viewModel.invitedNames.size > invitedBox.childCount) {
            refreshLCUser()
        }
        invitedBox.removeAllViews()

        for ((childIndex, invitedName) in  viewModel.invitedNames.withIndex()) {
            // Each row is 27dp high with a bottom line, and only the first row also gets a top
            // line, so adjacent rows share one divider.
            val layoutB1 = ConstraintLayout(requireContext()).also {
                it.layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, dpToPxS(27))
                it.id = View.generateViewId()
                if (childIndex == 0) {
                    it.addTopLine(ZLColor.graySoft)
                }
                it.addBottomLine(ZLColor.graySoft)
                invitedBox.addView(it)
            }

            ConstraintSet().apply {
                clone(invitedBox)
                // Rows are placed by top margin only, at 27dp times their index: the third row
                // (index 2) sits 54dp from the top, and invitedBox wraps its height around them.
                connect(layoutB1.id, 3, 0, 3, dpToPxS(27) * childIndex)
                applyTo(invitedBox)
            }

            val image = ImageView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(dpToPxS(16), dpToPxS(24))
                id = View.generateViewId()
                setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_checkable_checked, MyApplication.appContext?.theme))
                scaleType = ImageView.ScaleType.CENTER_CROP
                imageTintList = ColorStateList.valueOf(ZLColor.grayDeep)
                layoutB1.addView(this)
            }

            val invitedNameLabel = TextView(context).also {
                it.layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                it.id = View.generateViewId()
                it.setMainFont(14f, bold = true)
                it.text = invitedName.uppercase()
                it.setTextColor(ZLColor.grayDeep)
                layoutB1.addView(it)
            }

            val coinLabel = TextView(context).also {
                it.layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                it.id = View.generateViewId()
                it.setMainFont(14f)
                it.text = "+" + getString(R.string.xCoins, 10)
                it.setTextColor(ZLColor.greenSoft)
                layoutB1.addView(it)
            }

            ConstraintSet().apply {
                clone(layoutB1)
                // The negative left margin shifts the check icon 5dp past the row's left edge; the
                // name follows 5dp to its right.
                connect(image.id, 1, 0, 1, -dpToPxS(5))
                connect(image.id, 3, 0, 3)
                connect(image.id, 4, 0, 4)

                connect(invitedNameLabel.id, 1, image.id, 2, dpToPxS(5))
                connect(invitedNameLabel.id, 3, 0, 3, dpToPxS(1))
                connect(invitedNameLabel.id, 4, 0, 4)
                // The reward text stays at the row's right edge and shows the same 10 coins for
                // every name.
                connect(coinLabel.id, 2, 0, 2)
                connect(coinLabel.id, 3, 0, 3, dpToPxS(1))
                connect(coinLabel.id, 4, 0, 4)

                applyTo(layoutB1)
            }
        }
    }
}
