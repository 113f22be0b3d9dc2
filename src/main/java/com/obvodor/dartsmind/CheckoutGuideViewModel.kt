/*
 * Holds a saved Parcelable layout state and a segment index, which defaults to 1.
 */
package com.obvodor.dartsmind

import android.os.Parcelable
import androidx.lifecycle.ViewModel

class CheckoutGuideViewModel : ViewModel() {
    var layoutState: Parcelable? = null
    var segmentedControlIndex: Int = 1
}
