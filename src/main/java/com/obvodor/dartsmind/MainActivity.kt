package com.obvodor.dartsmind

import android.annotation.SuppressLint
import androidx.constraintlayout.widget.ConstraintLayout

var mainActivityTag: String? = null
var mainActivityCreatedAmount = 0
var activityMainBox: ConstraintLayout? = null

/**
 * This is top-level, so it can outlive any single MainActivity instance.
 */
@SuppressLint("StaticFieldLeak")
var mainActivity: MainActivity? = null
