/*
 * Predicate that is true only for the exact user id it was built with.
 */
package com.obvodor.dartsmind.support

class AvatarUserIdMatcherOnError(private val userId: String) : (String) -> Boolean {
    override fun invoke(it: String): Boolean = it == userId
}
