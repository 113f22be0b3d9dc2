/*
 * Five states for a search result's action.
 */
package com.obvodor.dartsmind.friends

enum class SearchResultActionStatus
{
    Default,
    Processing,
    RequestSent,
    AlreadyFriend,
    Yourself
}
