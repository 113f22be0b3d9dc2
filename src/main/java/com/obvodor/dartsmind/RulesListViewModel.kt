/*
 * Keeps a nullable Parcelable layout state across configuration changes.
 */
package com.obvodor.dartsmind

import android.os.Parcelable

import androidx.lifecycle.ViewModel

class RulesListViewModel : ViewModel() {
    var layoutState: Parcelable? = null
}
