package com.obvodor.dartsmind.support

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ZLDevice
import kotlin.math.max
import kotlin.math.min

/**
 * Top-level values initialise when this file's properties are first read, so
 * MyApplication.appContext must already be set or the !! throws.
 */
val mainFont = ResourcesCompat.getFont(MyApplication.appContext!!, R.font.zl_rounded_cn_jp)
val numFont = ResourcesCompat.getFont(MyApplication.appContext!!, R.font.zl_num_font)

// Tablets scale the display ratio down and keep it within [1.0, 1.36]
val navRatio = if (ZLDevice.isTablet()) min(max(ZLDevice.displayRatio * 0.87f, 1.0f), 1.36f) else ZLDevice.displayRatio

/**
 * Portrait and landscape insets are kept apart, and both are zero until assigned; the getters
 * below pick one by the current orientation.
 */
var winInsetsP = Insets.of(0, 0, 0, 0)
var winInsetsH = Insets.of(0, 0, 0, 0)

// orientation 1 is portrait
val bottomInset get() = (if (ZLDevice.orientation == 1) winInsetsP else winInsetsH).bottom
val leftInset get() = (if (ZLDevice.orientation == 1) winInsetsP else winInsetsH).left
val topInset get() = (if (ZLDevice.orientation == 1) winInsetsP else winInsetsH).top

var topFragmentId = 0
