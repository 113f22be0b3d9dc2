/*
 * Holds two integer heights for segmented controls as companion constants.
 */
package com.obvodor.dartsmind.appSupport

/**
 * 定义分段控件（SegControl）的建议高度常量。
 */
class ZLSegHeightFlag {
    companion object {

        /** 大尺寸分段控件高度 (38) */
        const val large = 38

        /** 普通/标准尺寸分段控件高度 (28) */
        const val normal = 28

    }
}
