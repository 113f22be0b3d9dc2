/*
 * Gathers four integer corner radii, from 2 up to 12, as companion constants for shared use.
 */
package com.obvodor.dartsmind.appSupport

/**
 * 定义圆角半径的常量，用于统一视图的圆角弧度。
 */
class ZLRadiusFlag {
    companion object {

        /** 大圆角半径 (12) */
        const val large = 12

        /** 普通/标准圆角半径 (6) */
        const val normal = 6

        /** 小圆角半径 (3) */
        const val small = 3

        /** 极小圆角半径 (2) */
        const val tiny = 2

    }
}
