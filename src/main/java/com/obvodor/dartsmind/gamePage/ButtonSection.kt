/*
 * White strip of game buttons. The menu button sits at the left, an optional DV button is chained
 * to its right, and an optional video button is chained after whichever of those is last. A DV tap
 * first passes page and cooldown guards. dvButtonTapped then chooses an outcome from the device
 * ability, subscription, login, camera permission and current selection state, and reports it
 * through the callback properties. The owner supplies those callbacks, and each does nothing until
 * it is set.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.findFragment
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.DVAbilityCode
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.checkCameraMicrophonePermission
import kotlin.math.max
import kotlin.math.min

class ButtonSection (
    context: Context,
    sectionH: Int,
    withDVButton: Boolean,
) : ConstraintLayout( context ) {

    val menuButton: ConstraintLayout = InGameTopButton(context, true, R.drawable.ic_popup_menu)
    var dvButton: DVButton? = null
    var videoButton: VideoButton? = null
    var onTapDVButton: (Boolean)->Unit = {}
    var onFreeTrial: (Int)->Unit = {}
    var onCannotUseDartsVision: ()->Unit = {}
    var onNeedCheckInference: ()->Unit = {}

    /**
     * isViewActive is a cooldown gate. stopDVBtnShortly clears it for 1200ms, and DV taps during
     * that time are ignored.
     */
    private var isViewActive = true
    private val dvButtonCDTime = 1200L
    private fun stopDVBtnShortly() {
        isViewActive = false
        delay(dvButtonCDTime) {
            isViewActive = true
        }
    }

    init {
        layoutParams = LayoutParams( LayoutParams.WRAP_CONTENT, sectionH )
        id = generateViewId()
        setBackgroundColor( Color.WHITE )

        addView(menuButton)
        ConstraintSet().apply {
            clone(this@ButtonSection)
            connect(menuButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            applyTo(this@ButtonSection)
        }

        if ( withDVButton ) {
            dvButton = DVButton(context).apply {
                this@ButtonSection.addView(this)
                ConstraintSet().apply {
                    clone(this@ButtonSection)
                    connect(id, ConstraintSet.LEFT, menuButton.id, ConstraintSet.RIGHT)
                    applyTo(this@ButtonSection)
                }
                setOnClickListener {
                    // findFragment throws if the strip is not hosted inside a fragment. The
                    // fragment's own active state is checked before this view's cooldown and
                    // attachment.
                    this@ButtonSection.findFragment<ZLFragment>().run {
                        if ( !isPageActive ) return@setOnClickListener
                        if ( !isViewActive || !this@ButtonSection.isAttachedToWindow ) return@setOnClickListener
                        stopPageShortly()
                        stopDVBtnShortly()
                        this@ButtonSection.dvButtonTapped()
                    }
                }
            }
        }
    }

    fun addVideoButtonIfNeed() {
        // Calling this again while a video button exists does nothing.
        if ( videoButton != null ) return
        videoButton = VideoButton(context)
        addView(videoButton!!) ; var lastLayoutId: Int
        // The video button attaches to the right of the DV button when there is one, and otherwise
        // to the menu button.
        lastLayoutId = ( dvButton?: menuButton ).id
        ConstraintSet().apply {
            clone(this@ButtonSection)
            connect(videoButton!!.id, ConstraintSet.LEFT, lastLayoutId, ConstraintSet.RIGHT)
            applyTo(this@ButtonSection)
        }
    }

    fun removeVideoButton() {
        removeView(videoButton)
        videoButton = null
    }

    fun dvButtonTapped() {
        // Any ability code other than OK blocks the tap. ShouldCheckInferenceTime gets its own
        // callback, and every other code reports that DartsVision cannot be used.
        if ( ZLDevice.dvAbilityCode != DVAbilityCode.OK ) {
            if ( ZLDevice.dvAbilityCode == DVAbilityCode.ShouldCheckInferenceTime ) {
                onNeedCheckInference()
                return
            }

            onCannotUseDartsVision()
            return
        }

        // Subscribers skip the login and trial checks. They only need camera permission, after
        // which the button toggles and its new selection is reported.
        if ( AppVars.hasActiveSub ) {
            if ( !ZLDevice.hasCameraPermission ) {
                checkCameraMicrophonePermission()
                return
            }
            dvButton!!.performTapDVButton()
            onTapDVButton(dvButton!!.isSelected)
            return
        }

        // Users without a subscription must be logged in. Without a user, a global flag requests
        // the account dialog.
        val user = LCUser.currentUser()
        if ( user == null ) {
            AppVars.globalUIFlagInfo.value = UIFlagInfo( UIFlag.NeedAccountDialog )
            return
        }

        if ( !ZLDevice.hasCameraPermission ) {
            checkCameraMicrophonePermission()
            return
        }

        // An already selected button is switched off directly, without going through the trial
        // path.
        if ( dvButton!!.isSelected ) {
            dvButton!!.performTapDVButton()
            onTapDVButton(dvButton!!.isSelected)
            return
        }

        // Remaining free trials, clamped to 0..5 (defaults to 5 when unset)
        val trialLeft = (user[ "dvTrialLeft" ] as? Int) ?: 5
        // For example, a stored 7 gives 5 and a stored -1 gives 0. A value that is not an Int also
        // falls back to 5. This path only reports the count and does not toggle the button itself.
        onFreeTrial( min( max( trialLeft, 0 ), 5 ))

    }

}
