/*
 * Lists the ways sending an instant message can fail, from being offline to the send itself.
 */
package com.obvodor.dartsmind.onlineGame

enum class ZLSendIMError {
  Offline,
  NoIMClient,
  FailedToCreateConversation,
  FailedToSendIM
}
