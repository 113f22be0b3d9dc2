/*
 * Lists preference entries; each constant's text equals its own name.
 */
package com.obvodor.dartsmind.views

enum class PreferenceSignal(val text: String) {
    OnlineGameACL("OnlineGameACL"),
    FocusMode("FocusMode"),
    RateTheApp("RateTheApp"),
    FollowIns("FollowIns"),
    FAQ("FAQ")
}
