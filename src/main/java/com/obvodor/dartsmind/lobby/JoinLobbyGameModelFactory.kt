/*
 * Builds JoinLobbyGameModel from the redis key and value it holds, so a ViewModelProvider can
 * create a model that needs constructor arguments.
 */
package com.obvodor.dartsmind.lobby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class JoinLobbyGameModelFactory(
  private val redisKey: String,
  private val redisValue: String
) : ViewModelProvider.Factory {
  public override fun <T : ViewModel> create(modelClass: Class<T>): T {
      if (modelClass.isAssignableFrom(JoinLobbyGameModel::class.java)) {
          return JoinLobbyGameModel(redisKey, redisValue) as T
      }
      // Asking for any ViewModel class other than JoinLobbyGameModel or its supertypes fails here.
      throw IllegalArgumentException("Unknown ViewModel class")
  }
}
