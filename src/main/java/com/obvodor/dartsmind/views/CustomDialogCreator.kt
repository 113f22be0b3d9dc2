/*
 * Gates actions behind a short cooldown: doIfActive runs a lambda only while isActive is true,
 * then clears the flag until delay fires after cdTime.
 */
package com.obvodor.dartsmind.views

import androidx.appcompat.app.AlertDialog
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.navRatio

open class CustomDialogCreator {
    open val maxRatio = navRatio
    open var isActive: Boolean = true

    open val cdTime: Long = 150L

    private fun stopViewShortly() {
        isActive = false
        delay(cdTime) {
            isActive = true
        }
    }

    // Runs the lambda only if not called again within the cooldown time
    open fun doIfActive(lambda: () -> Unit) {
        if (isActive) {
            // The flag is cleared before the lambda runs, so calls made during the lambda are also
            // dropped.
            stopViewShortly()

            lambda()
        }
    }

    lateinit var dialog: AlertDialog
}
