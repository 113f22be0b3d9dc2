/*
 * Integer codes for online game access: everyone, friends only, or no one.
 */
package com.obvodor.dartsmind.appSupport

class OnlineGameACL {
    companion object{
        const val everyone = 1
        const val friendsOnly = 2
        const val noOne = 0
    }
}
