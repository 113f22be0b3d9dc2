/*
 * Holds three integer button heights as companion constants, read without creating an instance.
 */
package com.obvodor.dartsmind.appSupport

/**
 * 定义按钮建议高度的常量，用于统一按钮尺寸。
 */
class ZLButtonHeightFlag {
    companion object {

        /** 大按钮高度 (48) */
        const val large = 48

        /** 普通/标准按钮高度 (38) */
        const val normal = 38

        /** 小按钮高度 (28) */
        const val small = 28

    }
}
