/*
 * Three play modes whose Gson JSON names match their lowercase text values.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import com.google.gson.annotations.SerializedName

enum class VsType(val text: String) {
    @SerializedName("local") AtLocal("local"),
    @SerializedName("internet") Internet("internet"),
    @SerializedName("bluetooth") Bluetooth("bluetooth")
}
