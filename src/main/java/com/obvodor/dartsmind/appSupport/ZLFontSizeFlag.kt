/*
 * Groups five integer text sizes as companion constants, so views share the same sizes without
 * creating an instance.
 */
package com.obvodor.dartsmind.appSupport

/**
 * 定义全局文本大小常量，确保不同视图的字体大小统一性。
 */
class ZLFontSizeFlag {
    companion object {

        /** 普通/默认字体大小 (18) */
        const val normal = 18

        /** 大号字体大小 (22) */
        const val large = 22

        /** 中大号字体大小 (20) */
        const val mediumLarge = 20

        /** 小号字体大小 (16) */
        const val small = 16

        /** 特大号字体大小 (50)，通常用于展示关键数值或大标题 */
        const val extraLarge = 50

    }
}
