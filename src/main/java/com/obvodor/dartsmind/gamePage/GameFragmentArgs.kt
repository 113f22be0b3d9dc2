/*
 * Packs and unpacks the arguments the game screen receives through navigation: the game type,
 * three parallel string arrays about the players, two optional strings and the match type. Data
 * leaves through toBundle or toSavedStateHandle and comes back through fromBundle or
 * fromSavedStateHandle. Both pairs use the same fixed string keys, so a key renamed on one side
 * must be renamed on the other. Every key must be present when reading, even for the two nullable
 * strings. A missing key, or a null in a non-null field, raises IllegalArgumentException.
 */
package com.obvodor.dartsmind.gamePage

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import java.io.Serializable

/**
 * Equality and hashCode of this data class compare the three Array properties by reference, not by
 * contents, so two instances built from equal but separate arrays are not equal.
 */
data class GameFragmentArgs(
    val gameName: GameName,
    val playerIds: Array<String>,
    val playerNames: Array<String>,
    val handicapInfo: Array<String>,
    val gameInfoString: String?,
    val vsType: VsType,
    val lobbyGameKey: String?
) : NavArgs {
    /**
     * The casts can be flagged as never succeeding because the declared types are not Parcelable
     * or Serializable, hence the suppression; the runtime isAssignableFrom checks decide which
     * branch actually runs.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
            result.putParcelable("gameName", this.gameName as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
            result.putSerializable("gameName", this.gameName as Serializable)
        } else {
            throw UnsupportedOperationException(GameName::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putStringArray("playerIds", this.playerIds)
        result.putStringArray("playerNames", this.playerNames)
        result.putStringArray("handicapInfo", this.handicapInfo)
        // putString with a null value still creates the key, which fromBundle needs, because it
        // rejects a missing key even for nullable fields.
        result.putString("gameInfoString", this.gameInfoString)
        // Same dispatch as for gameName: Parcelable first, then Serializable, otherwise throw.
        if (Parcelable::class.java.isAssignableFrom(VsType::class.java)) {
            result.putParcelable("vsType", this.vsType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(VsType::class.java)) {
            result.putSerializable("vsType", this.vsType as Serializable)
        } else {
            throw UnsupportedOperationException(VsType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Written even when null, for the same reason as gameInfoString.
        result.putString("lobbyGameKey", this.lobbyGameKey)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
            result.set("gameName", this.gameName as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
            result.set("gameName", this.gameName as Serializable)
        } else {
            throw UnsupportedOperationException(GameName::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.set("playerIds", this.playerIds)
        result.set("playerNames", this.playerNames)
        result.set("handicapInfo", this.handicapInfo)
        // Setting null keeps the key present, so the contains check in fromSavedStateHandle
        // succeeds and the value is read back as null.
        result.set("gameInfoString", this.gameInfoString)
        if (Parcelable::class.java.isAssignableFrom(VsType::class.java)) {
            result.set("vsType", this.vsType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(VsType::class.java)) {
            result.set("vsType", this.vsType as Serializable)
        } else {
            throw UnsupportedOperationException(VsType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Stored even when null, so the required-key check on reading passes.
        result.set("lobbyGameKey", this.lobbyGameKey)
        return result
    }

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): GameFragmentArgs {
            // Bundle needs a class loader that can see the app's classes in order to unmarshal the
            // Parcelable or Serializable values stored under "gameName" and "vsType".
            bundle.classLoader = GameFragmentArgs::class.java.classLoader
            val __gameName : GameName?
            if (bundle.containsKey("gameName")) {
                if (Parcelable::class.java.isAssignableFrom(GameName::class.java) ||
                        Serializable::class.java.isAssignableFrom(GameName::class.java)) {
                    // Bundle.get is deprecated, which is why DEPRECATION is suppressed; the
                    // untyped value is cast to the nullable type and then checked, so a stored
                    // null gives the explicit message below.
                    __gameName = bundle.get("gameName") as GameName?
                    if (__gameName == null) {
                        throw IllegalArgumentException("Argument \"gameName\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(GameName::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // No default exists for this argument, so an absent key is an error rather than a
                // fallback.
                throw IllegalArgumentException("Required argument \"gameName\" is missing and does not have an android:defaultValue")
            }
            val __playerIds : Array<String>?
            if (bundle.containsKey("playerIds")) {
                // getStringArray returns null both for a stored null and for a value of another
                // type, so either case ends in the exception below.
                __playerIds = bundle.getStringArray("playerIds")
                if (__playerIds == null) {
                    throw IllegalArgumentException("Argument \"playerIds\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerIds\" is missing and does not have an android:defaultValue")
            }
            val __playerNames : Array<String>?
            if (bundle.containsKey("playerNames")) {
                __playerNames = bundle.getStringArray("playerNames")
                if (__playerNames == null) {
                    throw IllegalArgumentException("Argument \"playerNames\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerNames\" is missing and does not have an android:defaultValue")
            }
            val __handicapInfo : Array<String>?
            if (bundle.containsKey("handicapInfo")) {
                __handicapInfo = bundle.getStringArray("handicapInfo")
                if (__handicapInfo == null) {
                    throw IllegalArgumentException("Argument \"handicapInfo\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"handicapInfo\" is missing and does not have an android:defaultValue")
            }
            val __gameInfoString : String?
            if (bundle.containsKey("gameInfoString")) {
                // Unlike the arrays, a null here is accepted; only the key itself is required.
                __gameInfoString = bundle.getString("gameInfoString")
            } else {
                throw IllegalArgumentException("Required argument \"gameInfoString\" is missing and does not have an android:defaultValue")
            }
            val __vsType : VsType?
            if (bundle.containsKey("vsType")) {
                if (Parcelable::class.java.isAssignableFrom(VsType::class.java) ||
                        Serializable::class.java.isAssignableFrom(VsType::class.java)) {
                    // Same read-then-null-check pattern as gameName.
                    __vsType = bundle.get("vsType") as VsType?
                    if (__vsType == null) {
                        throw IllegalArgumentException("Argument \"vsType\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(VsType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"vsType\" is missing and does not have an android:defaultValue")
            }
            val __lobbyGameKey : String?
            if (bundle.containsKey("lobbyGameKey")) {
                // Null is accepted, as for gameInfoString.
                __lobbyGameKey = bundle.getString("lobbyGameKey")
            } else {
                throw IllegalArgumentException("Required argument \"lobbyGameKey\" is missing and does not have an android:defaultValue")
            }
            // Positional arguments follow the constructor's declaration order.
            return GameFragmentArgs(__gameName, __playerIds, __playerNames, __handicapInfo, __gameInfoString,
                    __vsType, __lobbyGameKey)
        }

        @JvmStatic
        @Suppress("CAST_NEVER_SUCCEEDS", "DEPRECATION")
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GameFragmentArgs {
            val __gameName : GameName?
            if (savedStateHandle.contains("gameName")) {
                if (Parcelable::class.java.isAssignableFrom(GameName::class.java) ||
                        Serializable::class.java.isAssignableFrom(GameName::class.java)) {
                    // A stored value of the wrong type fails this cast with ClassCastException
                    // instead of the IllegalArgumentException used for null or missing values.
                    __gameName = savedStateHandle.get<Any?>("gameName") as GameName?
                    if (__gameName == null) {
                        throw IllegalArgumentException("Argument \"gameName\" is marked as non-null but was passed a null value")
                    }
                } else {
                    throw UnsupportedOperationException(GameName::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"gameName\" is missing and does not have an android:defaultValue")
            }
            val __playerIds : Array<String>?
            if (savedStateHandle.contains("playerIds")) {
                // The generic element type is erased at runtime, so this cast only checks that the
                // value is an array.
                __playerIds = savedStateHandle.get<Any?>("playerIds") as Array<String>?
                if (__playerIds == null) {
                    throw IllegalArgumentException("Argument \"playerIds\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerIds\" is missing and does not have an android:defaultValue")
            }
            val __playerNames : Array<String>?
            if (savedStateHandle.contains("playerNames")) {
                __playerNames = savedStateHandle.get<Any?>("playerNames") as Array<String>?
                if (__playerNames == null) {
                    throw IllegalArgumentException("Argument \"playerNames\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerNames\" is missing and does not have an android:defaultValue")
            }
            val __handicapInfo : Array<String>?
            if (savedStateHandle.contains("handicapInfo")) {
                __handicapInfo = savedStateHandle.get<Any?>("handicapInfo") as Array<String>?
                if (__handicapInfo == null) {
                    throw IllegalArgumentException("Argument \"handicapInfo\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"handicapInfo\" is missing and does not have an android:defaultValue")
            }
            val __gameInfoString : String?
            if (savedStateHandle.contains("gameInfoString")) {
                // A null value is allowed here; only the key's absence throws.
                __gameInfoString = savedStateHandle.get<Any?>("gameInfoString") as String?
            } else {
                throw IllegalArgumentException("Required argument \"gameInfoString\" is missing and does not have an android:defaultValue")
            }
            val __vsType : VsType?
            if (savedStateHandle.contains("vsType")) {
                if (Parcelable::class.java.isAssignableFrom(VsType::class.java) ||
                        Serializable::class.java.isAssignableFrom(VsType::class.java)) {
                    // As with gameName, the runtime Parcelable or Serializable check comes before
                    // the cast.
                    __vsType = savedStateHandle.get<Any?>("vsType") as VsType?
                    if (__vsType == null) {
                        throw IllegalArgumentException("Argument \"vsType\" is marked as non-null but was passed a null value")
                    }
                } else {
                    throw UnsupportedOperationException(VsType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"vsType\" is missing and does not have an android:defaultValue")
            }
            val __lobbyGameKey : String?
            if (savedStateHandle.contains("lobbyGameKey")) {
                // Null is kept as null, matching what toSavedStateHandle writes for a missing
                // lobby key.
                __lobbyGameKey = savedStateHandle.get<Any?>("lobbyGameKey") as String?
            } else {
                throw IllegalArgumentException("Required argument \"lobbyGameKey\" is missing and does not have an android:defaultValue")
            }
            // Same constructor order as in fromBundle, so both readers build equivalent objects
            // from equivalent input.
            return GameFragmentArgs(__gameName, __playerIds, __playerNames, __handicapInfo, __gameInfoString,
                    __vsType, __lobbyGameKey)
        }
    }
}
