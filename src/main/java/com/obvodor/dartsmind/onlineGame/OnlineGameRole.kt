/*
 * Marks whether this device created the online game, received the invitation, or neither.
 */
package com.obvodor.dartsmind.onlineGame

enum class OnlineGameRole {
    Creator,
    Receiver,
    Unset
}
