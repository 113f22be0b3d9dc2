/*
 * Avatar callback taking a user id and nullable bitmap, ignoring both.
 */
package com.obvodor.dartsmind.support

import android.graphics.Bitmap

object NoOpAvatarCallback : (String, Bitmap?) -> Unit {
    override fun invoke(p1: String, p2: Bitmap?) {
        // no-op
    }
}
