// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which sends its
// reports to its maker's servers. This stand-in only writes the called members to android.util.Log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    private val customKeys = LinkedHashMap<String, String>()

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
        Log.i(TAG, "custom key $key = $value")
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
