/*
 * String constants used as view tags; ZLToast, for one, tags itself with toastTag.
 */
package com.obvodor.dartsmind.zlSupport

class ZLTag {

    companion object {

        const val toastTag = "toastTag"

        const val actionToastTag = "actionToastTag"

        const val floatingCircleTag = "floatingCircleTag"

        const val popMenuTag = "popMenuTag"

    }

}
